// Stand-in for the drone SDK's camera date and time. The text form is the same wherever one
// instant is reported, as the app compares creation times as text.
package dji.sdk.keyvalue.value.camera;

import java.time.LocalDateTime;

public class DateTime {
    private final LocalDateTime time;

    public DateTime(LocalDateTime time) {
        this.time = time.withNano(0);
    }

    @Override
    public String toString() {
        return time.toString();
    }
}
