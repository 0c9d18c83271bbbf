/*
 * Wraps a ZXing ParsedResult and exposes its type and a display string with carriage returns
 * removed.
 */
package com.dornelio.fasttao.executor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * A class which deals with reformatting result data for display purposes.
 *
 */
public class ResultHandler {

  private ParsedResult result;

  public ResultHandler(ParsedResult r) {
    this.result = r;
  }

  // Unformatted result, but with \r\n replaced by \n
  public CharSequence getDisplayContents() {
    String contents = result.getDisplayResult();
    // Removes every '\r', not only those in CRLF pairs, so "a\r\nb" becomes "a\nb" and "a\rb"
    // becomes "ab".
    return contents.replace("\r", "");
  }
  
  public final ParsedResultType getType() {
    return result.getType();
  }
  
}
