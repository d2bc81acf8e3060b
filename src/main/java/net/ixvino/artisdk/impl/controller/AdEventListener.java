/*
 * Receives ad events with optional data, and the init outcome, from AdController.
 */
package net.ixvino.artisdk.impl.controller;

import net.ixvino.artisdk.api.AMEventType;

public interface AdEventListener {

    void onEvent(final AMEventType eventType, final Object eventData);

    void onInitResult(final boolean success);
}
