/*
 * Base class for payload objects that carry a creation time, a duration, enabled and sticky flags,
 * a state code and an optional Result. A subclass either starts with an empty payload or packs its
 * argument objects into one serialized, encoded byte array. sameAs compares instances by exact
 * class and by those bytes. Subclasses supply getType, createResult and onEvent and may change the
 * state through setState.
 */
package com.telsarix.enginesdk;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class TimedPayload {
    private int state;
    private boolean enabled;
    private byte[] payload;
    private boolean sticky;
    private long createdAt;
    private long duration;
    private Result extra;

    static final class StatusCodes {
        static final int CODE_0 = 0;
        static final int CODE_1 = 1;
        static final int CODE_2 = 2;
        static final int CODE_3 = 3;
        static final int CODE_4 = 4;
        static final int CODE_5 = 5;
        static final int CODE_6 = 6;
        static final int CODE_7 = 7;
        static final int CODE_8 = 8;
    }

    protected TimedPayload(boolean enabled, boolean sticky, long duration) {
        this.enabled = enabled;
        this.sticky = sticky;
        this.duration = duration;

        this.createdAt = System.currentTimeMillis();
        // An empty, non-null array, so two such instances of one class compare equal under sameAs.
        this.payload = new byte[0];
        this.extra = null;

        setState(StatusCodes.CODE_1);
    }

    /**
     * Objects are written in order through one ObjectOutputStream, and the bytes are encoded by
     * CryptoHelper.Codec. A non-serializable argument sets state CODE_0 and is rethrown. Any other
     * failure sets CODE_0 and leaves payload null, including a null argument, whose getClass call
     * throws.
     */
    protected TimedPayload(boolean enabled, boolean sticky, long duration, Object... objects) throws IllegalArgumentException {
        this.enabled = enabled;
        this.sticky = sticky;
        this.duration = duration;

        this.createdAt = System.currentTimeMillis();
        this.extra = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            for (Object obj : objects) {
                if (obj instanceof Serializable) {
                    objectOutputStream.writeObject(obj);
                } else {
                    throw new IllegalArgumentException(obj.getClass() + " is not serializable");
                }
            }

            this.payload = CryptoHelper.Codec.encode(byteArrayOutputStream.toByteArray());
            setState(StatusCodes.CODE_1);
        } catch (IllegalArgumentException iex) {
            setState(StatusCodes.CODE_0);
            throw iex;
        } catch (Exception e) {
            setState(StatusCodes.CODE_0);
            this.payload = null;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    boolean sameAs(TimedPayload obj) {
        if (obj == null) {
            return false;
        }
        if ((payload == null) || (obj.payload == null)) {
            return false;
        }
        if (this.getClass().equals(obj.getClass()) == false) {
            return false;
        }
        if (Arrays.equals(this.payload, obj.payload) == false) {
            return false;
        }
        return true;
    }

    public byte[] getPayload() {
        return payload;
    }

    public Result getExtra() {
        return extra;
    }

    long getCreatedAt() {
        return createdAt;
    }

    protected int getState() {
        return state;
    }

    long getDuration() {
        return duration;
    }

    boolean isEnabled() {
        return enabled;
    }

    boolean isSticky() {
        return sticky;
    }

    protected abstract int getType();

    protected abstract Result createResult();

    public void setExtra(Result extra) {
        this.extra = extra;
    }

    protected abstract void onEvent(Result result);

    protected void setState(int state) {
        this.state = state;
    }

    /**
     * Pairs a code with optional data, which is null when built from a code alone.
     */
    public static class Result {
        public final int code;
        public final Object data;

        public Result(int code) {
            this.code = code;
            this.data = null;
        }

        public Result(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }
}
