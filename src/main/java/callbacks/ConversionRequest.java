package callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme relay an activity hands to its fragments in argument "a": each fragment adds itself,
 * and update() tells every one of them. The listeners are not parcelled.
 */
public class ConversionRequest implements Parcelable {

    public static final Creator<ConversionRequest> CREATOR = new Creator<ConversionRequest>() {
        @Override
        public ConversionRequest createFromParcel(Parcel in) {
            // A copy rebuilt from a parcel has no listeners, so fragments must add themselves
            // again after recreation.
            return new ConversionRequest();
        }

        @Override
        public ConversionRequest[] newArray(int size) {
            return new ConversionRequest[size];
        }
    };

    /**
     * Listeners are held until removeListener is called.
     */
    private final List<ThemeChangeListener> listeners = new ArrayList<>();

    public void addListener(ThemeChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public void update() {
        // A listener that adds or removes itself during update makes the loop throw
        // ConcurrentModificationException.
        for (ThemeChangeListener listener : listeners) {
            listener.onThemeChanged();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
