package tools;

import android.media.ExifInterface;

/**
 * A photo's GPS position from its EXIF tags. toString() gives "latitude,longitude" in signed
 * decimal degrees, or "null,null" when there is no EXIF or no position in it.
 */
public class GeoDegree {

	private Float latitude, longitude;

	public GeoDegree(ExifInterface exif) {
		float[] latLong = new float[2];
		if (exif != null && exif.getLatLong(latLong)) {
			latitude = latLong[0];
			longitude = latLong[1];
		}
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
