/*
 * Runs a barcode scan screen: it opens the camera, shows the preview, and asks the camera for one
 * preview frame at a time. Each frame goes to a DecodeTask on the executor, which decodes it in
 * the background and then tries again with the frame rotated. Back on the main thread, a hit ends
 * the screen with its result. A miss asks for the next frame. The fields camera, hasSurface and
 * previewing are shared by the lifecycle and surface callbacks, and done stops the loop once a
 * code is found.
 */
package com.dornelio.android.fasttao;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dornelio.fasttao.camera.DefaultOpenCameraInterface;
import com.dornelio.fasttao.camera.OpenCameraInterface;
import com.dornelio.fasttao.executor.AsyncTaskExecInterface;
import com.dornelio.fasttao.executor.AsyncTaskExecManager;
import com.dornelio.fasttao.executor.ResultHandler;
import com.dornelio.fasttao.ui.store.ScanHistoryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码/条形码。
 * 每次向相机要一帧预览(NV21)，在后台解码；解出后以 resultCode 1 和 extra "code" 返回并关闭，
 * 解不出就再要下一帧。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Request code passed to requestPermissions and checked in onRequestPermissionsResult; any
	 * other request code is left to the superclass.
	 */
	private static final int CAMERA_PERMISSION_REQ = 1;

	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();

	/**
	 * Runs each DecodeTask with the frame bytes as its only parameter, so decoding stays off the
	 * main thread.
	 */
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecManager().build();

	private SurfaceView preview_view;

	private TextView status_view;

	private Camera camera;

	/**
	 * True between surfaceCreated and surfaceDestroyed; startPreview needs it because the preview
	 * display can only be attached to a live surface.
	 */
	private boolean hasSurface;

	/**
	 * Guards against starting the preview twice. onPause and surfaceDestroyed clear it so the next
	 * startPreview attaches again.
	 */
	private boolean previewing;

	// 已经扫到结果，不再解码
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.title_bar_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.topbar_title_TextView)).setText(R.string.scan);
		// 店铺扫商品（无 type）时右上角进入扫描记录；订单扫码（findId、code）不显示
		TextView history = (TextView) findViewById(R.id.common_right_textview);
		if (getIntent().getStringExtra("type") == null) {
			history.setText(R.string.scanning_history);
			findViewById(R.id.title_bar_right_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(CaptureActivity.this, ScanHistoryActivity.class));
				}
			});
		} else {
			history.setVisibility(View.GONE);
		}
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		status_view = (TextView) findViewById(R.id.status_view);
		preview_view.getHolder().addCallback(this);
		// The camera is never opened here; onResume opens it. Below API 23 no request is made
		// because hasCameraPermission is already true.
		if (!hasCameraPermission()) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, CAMERA_PERMISSION_REQ);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasCameraPermission()) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame is
			// delivered for a released camera. Nulling camera and previewing lets openCamera and
			// startPreview run again on the next resume.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 允许后 onResume 会随后打开相机
		if (requestCode == CAMERA_PERMISSION_REQ
				&& (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private boolean hasCameraPermission() {
		// Below API 23 the permission comes with installation, and checkSelfPermission only exists
		// from API 23.
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	private void openCamera() {
		// onResume can run many times without an intervening onPause, so an already open camera is
		// kept rather than reopened.
		if (camera != null) {
			return;
		}
		try {
			camera = openCameraInterface.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			status_view.setText(R.string.msg_camera_framework_bug);
			return;
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// getSupportedFocusModes may return null. Parameters are only written back when the focus
		// mode was actually changed.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The callback is registered even when the surface is not ready yet. Frames only arrive
		// after startPreview succeeds, either now or later from surfaceCreated.
		requestFrame();
		startPreview();
	}

	private void startPreview() {
		// openCamera and surfaceCreated can happen in either order and both call this method, so
		// whichever comes second is the one that actually starts the preview.
		if (camera == null || !hasSurface || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(preview_view.getHolder());
		} catch (IOException e) {
			status_view.setText(R.string.msg_camera_framework_bug);
			return;
		}
		camera.startPreview();
		previewing = true;
	}

	/** 要下一帧预览 */
	private void requestFrame() {
		// No further frame is requested once done is set, or while the camera is released between
		// onPause and onResume.
		if (camera != null && !done) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// The preview size is read for each frame and handed to the task, because the task runs on
		// another thread and needs the dimensions to interpret the bytes.
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		// A one-shot callback is cleared after it delivers this frame, so no new frame arrives
		// until onPostExecute calls requestFrame after a miss.
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	private void onDecoded(Result rawResult) {
		// done is set first so that any DecodeTask still running returns early in onPostExecute,
		// and requestFrame stops asking for frames.
		done = true;
		ResultHandler resultHandler = new ResultHandler(ResultParser.parseResult(rawResult));
		status_view.setText(resultHandler.getDisplayContents());
		// Callers receive result code 1 with the raw decoded text under "code". The parsed display
		// text only goes to the status view.
		setResult(1, new Intent().putExtra("code", rawResult.getText()));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		previewing = false;
	}

	private static Result decode(byte[] data, int width, int height) {
		// The crop is the whole frame, without mirroring, so only the first width*height bytes are
		// read: the luminance plane at the start of the NV21 frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A null result means no code was found in this orientation; the caller then tries the
			// rotated frame or asks for a new one.
			return null;
		}
	}

	/** 后台解码一帧 NV21 预览；结果回到主线程 */
	private class DecodeTask extends AsyncTask<byte[], Void, Result> {

		private final int width;

		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... frames) {
			byte[] data = frames[0];
			Result result = decode(data, width, height);
			if (result == null) {
				// 竖屏拿着的条形码在横向的预览帧里是竖的：把亮度平面顺时针转90度再试
				byte[] rotated = new byte[width * height];
				// Source pixel (x, y) lands at row x, column height-1-y of an image that is height
				// wide. For example, with width 4 and height 2, pixel (1, 0) goes to index
				// 1*2+2-1-0 = 3, which is row 1, column 1.
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						rotated[x * height + height - 1 - y] = data[y * width + x];
					}
				}
				// Width and height are swapped because the rotated image is height pixels wide and
				// width pixels tall.
				result = decode(rotated, height, width);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Drops a result that arrives after a code was already accepted, so onDecoded runs at
			// most once per screen.
			if (done) {
				return;
			}
			if (result != null) {
				onDecoded(result);
			} else {
				// A miss in both orientations asks for the next preview frame, which keeps the
				// scan loop going.
				requestFrame();
			}
		}
	}
}
