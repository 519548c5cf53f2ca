/*
 * A labeled interval with a level that Android can pass between components as a Parcelable.
 * writeToParcel writes startTime, label, level and endTime. The private parcel constructor reads
 * them back in that same order, so both must change together.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedEvent
implements Parcelable
{

	/**
	 * Takes its arguments in a different order from the parcel layout.
	 */
	public TimedEvent(long startTime, String label, int level, long endTime)
	{
		this.label = label;
		this.startTime = startTime;
		this.endTime = endTime;
		this.level = level;
	}	
	private TimedEvent(Parcel paramParcel)
	{
		startTime = paramParcel.readLong();
		label = paramParcel.readString();
		level = paramParcel.readInt();
		endTime = paramParcel.readLong();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Formats as label(start, end, level); for example, "x(100, 200, 1)".
	 */
	public String toString()
	{
		return label + "(" + String.valueOf(startTime) + ", " + String.valueOf(endTime) + ", " + level + ")";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeLong(startTime);
		parcel.writeString(label);
		parcel.writeInt(level);
		parcel.writeLong(endTime);
	}

	public long startTime;
	public long endTime;
	public int level;
	public String label;
	/**
	 * Required by the Parcelable contract; it rebuilds instances through the private parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<TimedEvent> CREATOR = new Creator<TimedEvent>()
			{
		@Override
		public TimedEvent createFromParcel(Parcel parcel)
		{
			return new TimedEvent(parcel);
		}

		@Override
		public TimedEvent[] newArray(int size)
		{
			return new TimedEvent[size];
		}
			};

}
