// Stands in for the Didomi consent SDK's io.didomi.sdk.exceptions.DidomiNotReadyException,
// thrown by calls made before initialize.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
}
