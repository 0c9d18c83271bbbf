/*
 * Single-method callback through which a Baidu BDLocation result is handed to its implementer.
 */
package com.dornelio.android.fasttao.callback;

import com.baidu.location.BDLocation;

public interface LocationCallBack {
    void callback(BDLocation location);
}
