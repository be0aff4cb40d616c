/*
 * Carries an HTTP response code together with the IOException it wraps, so DisplayIssueManager can
 * report both.
 */
package qsbk.app.utils.image.issue;

import java.io.IOException;

public class IOExceptionWrapper extends IOException {
	private static final long serialVersionUID = 2140438446693948050L;
	private final int responseCode;
	private final IOException e;
	public IOExceptionWrapper(int responseCode,IOException e){
		this.responseCode = responseCode;
		this.e = e;
	}
	public int getResponseCode(){
		return responseCode;
	}
	public IOException getOriginException(){
		return e;
	}
	public String toString(){
		// Appends the code to the wrapped exception's text, as in "<original>&responseCode=404".
		return String.format("%s&responseCode=%s", e.toString(),responseCode);
	}
}
