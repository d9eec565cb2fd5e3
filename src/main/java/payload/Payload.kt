package payload

/**
 * A body carried through the interceptor chain.
 */
interface Payload
