package com.telsarix.enginesdk;

import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**<pre>
 * Command Log.
 *
 * command의 상태를 아래 형식으로 logcat("MSDK" tag)에 기록한다.
 *
 *      module_id,level,session_id,state,errorCode,errorLine
 *
 * @see SdkCommandLogger#toString() 출력 형식
 * </pre>
 *
 */
public class SdkCommandLogger {

    public static final int STATE_CODE_0 = 0;
    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_4 = 4;




    static final int LEVEL_0, LEVEL_1;
    static {
        LEVEL_0                                             = 0;

        LEVEL_1                                             = 1;
    }

    static final int TYPE_0;
    static final int TYPE_1, TYPE_2;
    static {
        TYPE_0                                             = 0;
        TYPE_1                                             = 1;
        TYPE_2                                             = 2;
    }

    private int module_id; // Engine identifier
    private int level; // The type of session is LEVEL_?
    private int session_id;
    /**
     * A new logger starts in state 0, and errorCode and errorLine start at the int default 0,
     * which equals DEFAULT_CODE.
     */
    private int state = STATE_CODE_0;
    private int errorCode;
    private int errorLine;

    /**
     * {@link SdkCommandLogger} 객체 생성자
     * @param module_id
     * @param level
     * @param session_id
     */
    public SdkCommandLogger(@IntRange(from = 0, to = 3)int module_id, boolean level, int session_id) {
        // Only module ids 0 through 3 pass; 4 or -1 throws before any field is set.
        if (4 <= module_id || module_id < 0){
            throw new IllegalArgumentException("Invalid Module ID for SDKCommandLogger.");
        }
        this.module_id = module_id;
        this.session_id = session_id;

        // The boolean becomes LEVEL_1 for true and LEVEL_0 for false, so the level column prints 1
        // or 0.
        if(level)
            this.level = LEVEL_1;
        else
            this.level = LEVEL_0;
    }

    //@formatter:off
    private void recordErrorLine(@Nullable Throwable e){
        errorLine = DEFAULT_CODE;

        if (e != null){

            StackTraceElement[] stacks = e.getStackTrace();
            if (stacks != null && stacks.length > 0){
                // Only the innermost frame is read; StackTraceElement reports a negative number
                // when the line is unknown, and that value is logged as is.
                errorLine = stacks[0].getLineNumber();
            }
        }
    }

    private void recordErrorCode(Throwable e){
        // Matching is on the exact runtime class name, not instanceof, so an unlisted subclass
        // falls through to DEFAULT_CODE, while FileNotFoundException gets 9 by its own name rather
        // than IOException's 8.
        final String name = e.getClass().getName();

        if ( name.equals("java.lang.IllegalStateException")){
            errorCode = 1;
        }
        else if ( name.equals("java.lang.IllegalArgumentException")){
            errorCode = 2;
        }
        else if ( name.equals("java.security.InvalidParameterException")){
            errorCode = 3;
        }
        else if ( name.equals("java.util.InvalidPropertiesFormatException")){
            errorCode = 4;
        }
        else if ( name.equals("java.lang.UnsupportedOperationException")){
            errorCode = 5;
        }
        else if ( name.equals("java.lang.NullPointerException")){
            errorCode = 6;
        }
        else if ( name.equals("java.lang.Exception")){
            errorCode = 7;
        }
        else if ( name.equals("java.io.IOException")){
            errorCode = 8;
        }
        else if ( name.equals("java.io.FileNotFoundException")){
            errorCode = 9;
        }
        else if ( name.equals("org.json.JSONException")){
            errorCode = 10;
        }
        else if ( name.equals("java.util.NoSuchElementException")){
            errorCode = 11;
        }
        else if ( name.equals("java.security.SignatureException")){
            errorCode = 12;
        }
        else if ( name.equals("java.security.NoSuchAlgorithmException")){
            errorCode = 13;
        }
        else if ( name.equals("java.io.UnsupportedEncodingException")){
            errorCode = 14;
        }
        else if ( name.equals("java.lang.InstantiationException")){
            errorCode = 15;
        }
        else if ( name.equals("java.lang.ExceptionInInitializerError")){
            errorCode = 16;
        }
        else if ( name.equals("android.os.RemoteException")){
            errorCode = 17;
        }
        else if ( name.equals("java.lang.RuntimeException")){
            errorCode = 18;
        }
        else if ( name.equals("java.lang.SecurityException")){
            errorCode = 19;
        }

        // MSDK custom exception.
        else if ( name.equals(ExceptionMapper.ExceptionNames.INTEGRITY_EXCEPTION_NAME )){
            // Codes from 100 up mark the SDK's own exceptions, identified by the names held in
            // ExceptionMapper.
            errorCode = 100;
        }
        else if ( name.equals(ExceptionMapper.ExceptionNames.INVALID_DATA_EXCEPTION_NAME )){
            errorCode = 101;
        }
        else if ( name.equals(ExceptionMapper.ExceptionNames.PATCH_REQUIRED_EXCEPTION_NAME )){
            errorCode = 102;
        }
        else {
            // An unlisted type logs code 0, the same value reset writes, so only the state column
            // tells the two apart.
            errorCode = DEFAULT_CODE;
        }
    }
    //@formatter:on

    /** state code를 설정하고 전달된 에러 코드를 기록한다.
     * @param errCode
     */
    public void setErrorCode(int errCode){
        // No throwable is involved here, so errorLine is zeroed rather than left from a previous
        // exception.
        state = STATE_CODE_1;
        this.errorCode = errCode;
        errorLine = DEFAULT_CODE;
        Log.i(LOG_TAG, toString());
    }

    /**
     * Ready to reuse.
     */
    public void reset(){
        // Also logs, so each reuse of the logger leaves a state-0 line in logcat.
        state = STATE_CODE_0;
        errorCode = DEFAULT_CODE;
        errorLine = DEFAULT_CODE;
        Log.i(LOG_TAG, toString());
    }

    /**
     * 예외처리를 할 때 사용하며 이에 해당하는 state code 값과 error line,error code 값을 로그에
     * 전달한다.
     *
     * @param e
     */
    public void setException(@NonNull Throwable e){
        // A null throwable returns without changing any state or logging anything, despite the
        // annotation.
        if (e == null)
            return;

        state = STATE_CODE_2;
        recordErrorCode(e);
        recordErrorLine(e);

        // It will be written to log-cat.
        Log.i(LOG_TAG, toString());
    }

    /**
     * state code, error code 값을 구분하기 위한 출력 형식을 만든다.
     *
     * @see SdkCommandLogger 클래스 문서를 참고해 중간에 추가 컬럼이 있는 경우 추가하도록 한다.
     */
    @Override
    public String toString() {
        // The column order must stay in step with the format in the class documentation; every
        // column is an int, so no value can contain the separator.
        return  module_id + SEPARATOR
              + level + SEPARATOR
              + session_id + SEPARATOR
              + state + SEPARATOR
              + errorCode + SEPARATOR
              + errorLine;
    }
    /**
     * log term.
     */
    private static final String LOG_TAG = "MSDK";
    /**
     * separator
     */
    private static final String SEPARATOR = ",";
    /**
     * A code that has no meaning.
     */
    private static final int DEFAULT_CODE = 0;
} // End of class SdkCommandLogger
