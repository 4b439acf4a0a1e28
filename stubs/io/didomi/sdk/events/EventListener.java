// Stands in for the Didomi consent SDK's event listener (io.didomi.sdk.events.EventListener):
// every event does nothing unless overridden.
package io.didomi.sdk.events;

public class EventListener {

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void showNotice(ShowNoticeEvent event) {
    }
}
