package app.voice;

import java.util.List;

public class ListConsumer {

    public void handleItems(int resultCode, List<Object> items) {
    }
}
