// Stands in for the Didomi consent SDK's event io.didomi.sdk.events.HideNoticeEvent.
package io.didomi.sdk.events;

public class HideNoticeEvent {
}
