// Stands in for the Didomi consent SDK's event io.didomi.sdk.events.ConsentChangedEvent.
package io.didomi.sdk.events;

public class ConsentChangedEvent {
}
