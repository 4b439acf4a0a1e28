// Stands in for the Didomi consent SDK's event io.didomi.sdk.events.ShowNoticeEvent.
package io.didomi.sdk.events;

public class ShowNoticeEvent {
}
