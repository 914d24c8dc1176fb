package calneno.model;

import com.example.utils.Utils;

import java.util.Objects;

/**
 * A ranged beacon: its ids and the distance band. Equal when all four are equal.
 */
public class BeaconModel {
	public String uuid;
	public String majorID;
	public String minorID;
	public Utils.BeaconDistance distance;

	/**
	 * equals and hashCode cover the same four fields; change them together or hashed collections
	 * stop finding equal beacons.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BeaconModel)) return false;
		BeaconModel other = (BeaconModel) o;
		return Objects.equals(uuid, other.uuid) && Objects.equals(majorID, other.majorID)
				&& Objects.equals(minorID, other.minorID) && distance == other.distance;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uuid, majorID, minorID, distance);
	}
}
