/*
 * Turns an exception into a small int code by exact match of its fully qualified class name. The
 * name is either given as a string (codeOfName) or taken from a Throwable's runtime class
 * (codeOfThrowable). Both methods test the same names in the same order, so codeOfThrowable(t)
 * equals codeOfName(t.getClass().getName()). Matching is by equality, not by type hierarchy: a
 * subclass gets its own code only if it is listed, and otherwise gets CODE_NONE. Adding an
 * exception needs a name, a code and a branch in both methods.
 */
package com.telsarix.enginesdk;

import com.telsarix.enginesdk.exception.PatchRequiredException;

class ExceptionMapper {

    /**
     * Class names in the form Class.getName returns them, which is what both lookups compare
     * against.
     */
    static class ExceptionNames {
        static final String ILLEGAL_STATE_EXCEPTION_NAME = "java.lang.IllegalStateException";
        static final String ILLEGAL_ARGUMENT_EXCEPTION_NAME = "java.lang.IllegalArgumentException";
        static final String INVALID_PARAMETER_EXCEPTION_NAME = "java.security.InvalidParameterException";
        static final String INVALID_PROPERTIES_EXCEPTION_NAME = "java.util.InvalidPropertiesFormatException";
        static final String UNSUPPORTED_OPERATION_EXCEPTION_NAME = "java.lang.UnsupportedOperationException";
        static final String NULL_POINTER_EXCEPTION_NAME = "java.lang.NullPointerException";
        static final String EXCEPTION_NAME = "java.lang.Exception";
        static final String IO_EXCEPTION_NAME = "java.io.IOException";
        static final String FILE_NOT_FOUND_EXCEPTION_NAME = "java.io.FileNotFoundException";
        static final String JSON_EXCEPTION_NAME = "org.json.JSONException";
        static final String NO_SUCH_ELEMENT_EXCEPTION_NAME = "java.util.NoSuchElementException";
        static final String SIGNATURE_EXCEPTION_NAME = "java.security.SignatureException";
        static final String NO_SUCH_ALGORITHM_EXCEPTION_NAME = "java.security.NoSuchAlgorithmException";
        static final String UNSUPPORTED_ENCODING_EXCEPTION_NAME = "java.io.UnsupportedEncodingException";
        static final String INSTANTIATION_EXCEPTION_NAME = "java.lang.InstantiationException";
        static final String EXCEPTION_IN_INITIALIZER_ERROR_NAME = "java.lang.ExceptionInInitializerError";
        static final String REMOTE_EXCEPTION_NAME = "android.os.RemoteException";
        static final String RUNTIME_EXCEPTION_NAME = "java.lang.RuntimeException";
        static final String SECURITY_EXCEPTION_NAME = "java.lang.SecurityException";
        /**
         * Taken from the class objects rather than typed out. These classes are nested in
         * SDKVerify, so getName yields a name containing '$' (SDKVerify$IntegrityException), and a
         * hand-written dotted string would never match.
         */
        static final String INTEGRITY_EXCEPTION_NAME = SDKVerify.IntegrityException.class.getName();
        static final String INVALID_DATA_EXCEPTION_NAME = SDKVerify.InvalidDataException.class.getName();
        static final String PATCH_REQUIRED_EXCEPTION_NAME = PatchRequiredException.class.getName();
    }

    /**
     * 0 stands for an unrecognized name. Platform and library exceptions use 1 to 19 and the SDK's
     * own exceptions use 100 to 102, so the two groups can be told apart by range.
     */
    static class ExceptionCodes {
        static final int CODE_NONE = 0;
        static final int CODE_ILLEGAL_STATE = 1;
        static final int CODE_ILLEGAL_ARGUMENT = 2;
        static final int CODE_INVALID_PARAMETER = 3;
        static final int CODE_INVALID_PROPERTIES = 4;
        static final int CODE_UNSUPPORTED_OPERATION = 5;
        static final int CODE_NULL_POINTER = 6;
        static final int CODE_EXCEPTION = 7;
        static final int CODE_IO = 8;
        static final int CODE_FILE_NOT_FOUND = 9;
        static final int CODE_JSON = 10;
        static final int CODE_NO_SUCH_ELEMENT = 11;
        static final int CODE_SIGNATURE = 12;
        static final int CODE_NO_SUCH_ALGORITHM = 13;
        static final int CODE_UNSUPPORTED_ENCODING = 14;
        static final int CODE_INSTANTIATION = 15;
        static final int CODE_EXCEPTION_IN_INITIALIZER = 16;
        static final int CODE_REMOTE = 17;
        static final int CODE_RUNTIME = 18;
        static final int CODE_SECURITY = 19;
        static final int CODE_INTEGRITY = 100;
        static final int CODE_INVALID_DATA = 101;
        static final int CODE_PATCH_REQUIRED = 102;
    }

    /**
     * Null is rejected with IllegalArgumentException, but an unknown name is not and returns
     * CODE_NONE. Comparison is exact and case-sensitive, so "java.io.IOException" gives 8, while
     * "java.io.EOFException" or a bare "IOException" gives 0.
     */
    static int codeOfName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Invalid param");
        } else if (name.equals(ExceptionNames.ILLEGAL_STATE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_ILLEGAL_STATE;
        } else if (name.equals(ExceptionNames.ILLEGAL_ARGUMENT_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_ILLEGAL_ARGUMENT;
        } else if (name.equals(ExceptionNames.INVALID_PARAMETER_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_PARAMETER;
        } else if (name.equals(ExceptionNames.INVALID_PROPERTIES_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_PROPERTIES;
        } else if (name.equals(ExceptionNames.UNSUPPORTED_OPERATION_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_UNSUPPORTED_OPERATION;
        } else if (name.equals(ExceptionNames.NULL_POINTER_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NULL_POINTER;
        } else if (name.equals(ExceptionNames.EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_EXCEPTION;
        } else if (name.equals(ExceptionNames.IO_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_IO;
        } else if (name.equals(ExceptionNames.FILE_NOT_FOUND_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_FILE_NOT_FOUND;
        } else if (name.equals(ExceptionNames.JSON_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_JSON;
        } else if (name.equals(ExceptionNames.NO_SUCH_ELEMENT_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NO_SUCH_ELEMENT;
        } else if (name.equals(ExceptionNames.SIGNATURE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_SIGNATURE;
        } else if (name.equals(ExceptionNames.NO_SUCH_ALGORITHM_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NO_SUCH_ALGORITHM;
        } else if (name.equals(ExceptionNames.UNSUPPORTED_ENCODING_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_UNSUPPORTED_ENCODING;
        } else if (name.equals(ExceptionNames.INSTANTIATION_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INSTANTIATION;
        } else if (name.equals(ExceptionNames.EXCEPTION_IN_INITIALIZER_ERROR_NAME)) {
            return ExceptionCodes.CODE_EXCEPTION_IN_INITIALIZER;
        } else if (name.equals(ExceptionNames.REMOTE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_REMOTE;
        } else if (name.equals(ExceptionNames.RUNTIME_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_RUNTIME;
        } else if (name.equals(ExceptionNames.SECURITY_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_SECURITY;
        }
        else if (name.equals(ExceptionNames.INTEGRITY_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INTEGRITY;
        } else if (name.equals(ExceptionNames.INVALID_DATA_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_DATA;
        } else if (name.equals(ExceptionNames.PATCH_REQUIRED_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_PATCH_REQUIRED;
        }
        else {
            // Fallback for any name not listed, including subclasses of listed exceptions.
            return ExceptionCodes.CODE_NONE;
        }
    }

    /**
     * Uses the runtime class, so the most specific class decides. A FileNotFoundException maps to
     * 9 even though it is an IOException, and an anonymous or custom subclass of RuntimeException
     * maps to CODE_NONE because its name matches nothing. A null argument throws
     * IllegalArgumentException before any lookup.
     */
    static int codeOfThrowable(Throwable throwable) {
        if (throwable == null) {
            throw new IllegalArgumentException("Invalid param");
        }

        // Only the thrown object's own class is examined, never its cause, so a RuntimeException
        // wrapping an IOException maps to CODE_RUNTIME.
        String thrName = throwable.getClass().getName();

        if (thrName.equals(ExceptionNames.ILLEGAL_STATE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_ILLEGAL_STATE;
        } else if (thrName.equals(ExceptionNames.ILLEGAL_ARGUMENT_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_ILLEGAL_ARGUMENT;
        } else if (thrName.equals(ExceptionNames.INVALID_PARAMETER_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_PARAMETER;
        } else if (thrName.equals(ExceptionNames.INVALID_PROPERTIES_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_PROPERTIES;
        } else if (thrName.equals(ExceptionNames.UNSUPPORTED_OPERATION_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_UNSUPPORTED_OPERATION;
        } else if (thrName.equals(ExceptionNames.NULL_POINTER_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NULL_POINTER;
        } else if (thrName.equals(ExceptionNames.EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_EXCEPTION;
        } else if (thrName.equals(ExceptionNames.IO_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_IO;
        } else if (thrName.equals(ExceptionNames.FILE_NOT_FOUND_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_FILE_NOT_FOUND;
        } else if (thrName.equals(ExceptionNames.JSON_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_JSON;
        } else if (thrName.equals(ExceptionNames.NO_SUCH_ELEMENT_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NO_SUCH_ELEMENT;
        } else if (thrName.equals(ExceptionNames.SIGNATURE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_SIGNATURE;
        } else if (thrName.equals(ExceptionNames.NO_SUCH_ALGORITHM_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_NO_SUCH_ALGORITHM;
        } else if (thrName.equals(ExceptionNames.UNSUPPORTED_ENCODING_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_UNSUPPORTED_ENCODING;
        } else if (thrName.equals(ExceptionNames.INSTANTIATION_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INSTANTIATION;
        } else if (thrName.equals(ExceptionNames.EXCEPTION_IN_INITIALIZER_ERROR_NAME)) {
            return ExceptionCodes.CODE_EXCEPTION_IN_INITIALIZER;
        } else if (thrName.equals(ExceptionNames.REMOTE_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_REMOTE;
        } else if (thrName.equals(ExceptionNames.RUNTIME_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_RUNTIME;
        } else if (thrName.equals(ExceptionNames.SECURITY_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_SECURITY;
        } else if (thrName.equals(ExceptionNames.INTEGRITY_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INTEGRITY;
        } else if (thrName.equals(ExceptionNames.INVALID_DATA_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_INVALID_DATA;
        } else if (thrName.equals(ExceptionNames.PATCH_REQUIRED_EXCEPTION_NAME)) {
            return ExceptionCodes.CODE_PATCH_REQUIRED;
        } else {
            return ExceptionCodes.CODE_NONE;
        }
    }
}
