package net.bralerio.ksdphotobook.element;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that travels in Intent extras and Bundles, every key and value included.
 */
public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {

	public static final Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR = new Parcelable.Creator<SparseBooleanArrayParcelable>() {
		@Override
		public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
			SparseBooleanArray read = source.readSparseBooleanArray();
			SparseBooleanArrayParcelable array = new SparseBooleanArrayParcelable();
			for (int i = 0; i < read.size(); i++) {
				array.put(read.keyAt(i), read.valueAt(i));
			}
			return array;
		}

		@Override
		public SparseBooleanArrayParcelable[] newArray(int size) {
			return new SparseBooleanArrayParcelable[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSparseBooleanArray(this);
	}
}
