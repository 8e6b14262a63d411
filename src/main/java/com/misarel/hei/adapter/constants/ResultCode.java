/*
 * Codes the adapters pass to game callbacks: Success, Failed and Cancel.
 */
package com.misarel.hei.adapter.constants;

public class ResultCode {

    public static final int Success = 0;

    public static final int Failed = 1;

    public static final int Cancel = 2;
}
