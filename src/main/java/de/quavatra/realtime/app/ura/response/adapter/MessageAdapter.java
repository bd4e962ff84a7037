package de.quavatra.realtime.app.ura.response.adapter;

import de.quavatra.realtime.app.ura.response.data.Message;
import de.quavatra.realtime.app.ura.response.data.TextMessage;

import java.util.Map;

/**
 * Reads a "TextMessage" as a TextMessage and any other message as a Message.
 */
public class MessageAdapter extends TypedAdapter<Message> {

    public MessageAdapter() {
        super(Message.class, "Message", Map.of("TextMessage", TextMessage.class));
    }
}
