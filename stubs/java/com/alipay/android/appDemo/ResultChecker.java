/*
 * Stand-in for the Alipay result checker (billing is not rebuilt): 1 when the result is not of the
 * form resultStatus={...};memo={...};result={...}, else 2.
 */
package com.alipay.android.appDemo;

public class ResultChecker {

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		return mContent.matches("resultStatus=\\{.*\\};memo=\\{.*\\};result=\\{.*\\}") ? 2 : 1;
	}
}
