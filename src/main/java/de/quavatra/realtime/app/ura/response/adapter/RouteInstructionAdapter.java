/*
 * Gives RouteInstruction the typed read and write with an empty subclass map, so every instruction
 * is read as the base class.
 */
package de.quavatra.realtime.app.ura.response.adapter;

import de.quavatra.realtime.app.ura.response.data.RouteInstruction;

import java.util.Map;

/**
 * Reads and writes a RouteInstruction, typed "RouteInstruction".
 */
public class RouteInstructionAdapter extends TypedAdapter<RouteInstruction> {

    public RouteInstructionAdapter() {
        super(RouteInstruction.class, "RouteInstruction", Map.of());
    }
}
