package tai.mengzhu.circle.entity;

import lib.media.picker.entity.MediaModel;

/**
 * Posted through EventBus when RecordDialog has finished a recording.
 */
public class RecordEvent {
    private final MediaModel record;

    public RecordEvent(MediaModel record) {
        this.record = record;
    }

    public MediaModel getRecord() {
        return record;
    }
}
