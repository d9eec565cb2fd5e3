/*
 * Holds the settings for a signature request, created through Builder. build checks that a signed
 * request has a random string, a handler and a timeout runnable. The private constructor then
 * copies Builder's values, stores signed and active as 1 or 0, and starts status at -17. The
 * package-private fields status, label, lastCount, lastIndex and active stay writable within the
 * package, and setCounts records counts only while the request is active.
 */
package com.telsarix.enginesdk;

import android.os.Handler;

import androidx.annotation.IntRange;

public class SignatureRequest
{
    boolean enabled = false;
    String[] tokens;
    int timeoutSec;
    Handler handler;
    private int timeoutMillis;
    /**
     * 1 means synchronous and 0 means not; Builder's default is 1.
     */
    private int synchronous;
    private Runnable timeOutRunnable;
    /**
     * Kept as 1 or 0. isSigned tests for a value greater than zero, while isActive tests for
     * exactly 1.
     */
    private int signed;
    private String random;
    int status;
    String label;
    int lastCount;
    int lastIndex;
    int active;
    boolean retry = true;

    private SignatureRequest(Builder builder)
    {
        this.handler = builder.handler;
        this.enabled = builder.enabled;
        this.timeoutSec = builder.timeoutSec;
        this.tokens = builder.tokens;
        this.synchronous = builder.synchronous;
        this.signed = builder.signed == true ? 1 : 0;
        this.random = builder.random;
        this.timeoutMillis = builder.timeoutMillis;
        this.timeOutRunnable = builder.timeOutRunnable;
        this.retry = builder.retry;
        this.status = -17;
        this.active = builder.active == true ? 1 : 0;
        this.label = builder.label;
    }

    /**
     * Leaves every field at its Java default apart from retry being true. Unlike build(), this
     * gives a status of 0, false from isActive and isSynchronous, and timeouts of 0.
     */
    SignatureRequest()
    {

    }

    public boolean isActive()
    {
        return (active == 1);
    }

    public Handler getHandler()
    {
        return handler;
    }

    String getLabel()
    {
        return label;
    }

    public int getTimeoutSec()
    {
        return timeoutSec;
    }

    public String[] getTokens()
    {
        return tokens;
    }

    public int getStatus()
    {
        return this.status;
    }

    public String getRandom()
    {
        return random;
    }

    public boolean isSigned()
    {
        return signed > 0;
    }

    public int getTimeoutMillis()
    {
        return timeoutMillis;
    }

    public Runnable getTimeOutRunnable()
    {
        return timeOutRunnable;
    }

    public boolean isSynchronous()
    {
        return synchronous == 1;
    }

    public boolean isRetry()
    {
        return retry;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * An inactive request always stores 0 and 0, whatever counts are passed.
     */
    public void setCounts(int lastCount, int lastIndex)
    {
        if (isActive())
        {
            this.lastCount = lastCount;
            this.lastIndex = lastIndex;
        }
        else
        {
            this.lastCount = 0;
            this.lastIndex = 0;
        }
    }

    static SignatureRequest instance = null;

    public static class Builder
    {
        private boolean enabled = false;
        /**
         * Clamped by setTimeoutSec to 5 through 600 seconds; it is kept separately from
         * timeoutMillis.
         */
        private int timeoutSec = 10 * 60; // 600초
        Handler handler;
        private String[] tokens = null;
        private int synchronous = 1;
        private boolean signed = false;
        private String random = null;
        /**
         * Changed only by setTimeoutSeconds, which multiplies by 1000 without clamping.
         * setTimeoutSeconds(3) therefore gives 3000 here, while setTimeoutSec(3) gives 5.
         */
        private int timeoutMillis = 10000; //10s
        private Runnable timeOutRunnable = null;
        private boolean retry = true;
        private boolean active = true;
        private String label = null;

        public Builder()
        {
        }

        /**
         * The three checks apply only when signed is true; an unsigned request builds even when
         * all of them are null.
         */
        public SignatureRequest build() throws InstantiationException
        {
            if (this.signed)
            {
                if (random == null)
                    throw new InstantiationException("random is null for signature, set random string");

                if (handler == null)
                    throw new InstantiationException("handler is null for signature, set handler");

                if (timeOutRunnable == null)
                    throw new InstantiationException("timeOutRunnable is null for signature, set timeOutRunnable");
            }

            return new SignatureRequest(this);
        }

        public Builder setActive(boolean active)
        {
            this.active = active;
            return this;
        }

        public Builder setHandler(Handler handler)
        {
            this.handler = handler;
            return this;
        }

        public Builder setRetry(boolean retry)
        {
            this.retry = retry;
            return this;
        }

        public Builder setLabel(String label)
        {
            this.label = label;
            return this;
        }

        public Builder setTimeoutSec(@IntRange(from = 5, to = 600) int timeoutSec)
        {
            // Out-of-range values are clamped rather than rejected: 2 becomes 5 and 900 becomes
            // 600.
            if (timeoutSec < 5)
                this.timeoutSec = 5;
            else if (timeoutSec > 600)
                this.timeoutSec = 600;
            else
                this.timeoutSec = timeoutSec;

            return this;
        }

        public Builder setRandom(String random)
        {
            this.random = random;
            return this;
        }

        public Builder setSigned(boolean signed)
        {
            this.signed = signed;
            return this;
        }

        public Builder setTokens(String[] tokens)
        {
            // Trims in place, so the caller's array changes too. A null array or a null element
            // throws NullPointerException.
            for (int i = 0; i < tokens.length; i++)
                tokens[i] = tokens[i].trim();

            this.tokens = tokens;
            return this;
        }

        public Builder setTimeoutSeconds(int timeoutSec)
        {
            this.timeoutMillis = timeoutSec * 1000;
            return this;
        }

        public Builder setTimeOutRunnable(Runnable timeOutRunnable)
        {
            this.timeOutRunnable = timeOutRunnable;
            return this;
        }

        public Builder setSynchronous(boolean sync) //default : synchronous 1
        {
            this.synchronous = sync ? 1 : 0;
            return this;
        }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }
    }
}
