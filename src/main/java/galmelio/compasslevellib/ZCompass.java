/*
 * Turns accelerometer and magnetometer SensorEvents into a heading and tilt angles. Each receive
 * method averages its event through its own Smoothie and keeps that average. Once both averages
 * exist, calculateOrientation builds a rotation matrix and derives azimuth, pitch, roll, degX,
 * degY, degZ and degXY. Magnetic events also update the field strength and the calibration-warning
 * state. The listener is told when that warning or the flat state changes.
 */
package galmelio.compasslevellib;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class ZCompass
{
	public static final float		PI		= 3.1415927f;

	/**
	 * Buffer length of each Smoothie; the constructor sets it to 20.
	 */
	private int						smoothenSteps;

	private boolean					landscapeMode;

	private float[]					orientation;
	private float[]					calibration;

	// SensorManager
	private float[]					gravity;
	/**
	 * Both stay null until the first event of their type, so orientation is computed only after
	 * each sensor has reported once.
	 */
	private float[]					magnetic;
	/**
	 * Sixteen elements form 4x4 matrices, a size SensorManager's rotation functions accept.
	 */
	private float[]					inR, outR;
	private Smoothie				smoothieGravity, smoothieMagnetic;

	// immediate results
	public float					ax, ay, az;					// accelerometer
	public float					azimuth, pitch, roll;		// SensorManager data
	public float					degX, degY, degZ, degXY;	// derived data
	public float					strengthOfMagneticField;	// in microteslas

	// options
	public float					strengthOfGeomagneticField	= 42;	// expected strength in microteslas
	/**
	 * With the defaults 42 and 15, strengths outside 27..57 count as out of range.
	 */
	public float					calibrationThreshold		= 15;

	public int						minValuesForCalibrationWarning;
	/**
	 * Incremented on each out-of-range reading and reset only when a raised warning clears, so
	 * in-range readings before a warning do not reset it. The warning is raised once the count
	 * exceeds minValuesForCalibrationWarning, on the 21st such reading when that is 20.
	 */
	private int						calibrationWarningCount;

	// warnings and states
	public boolean					calibrationWarning;
	public boolean					enableCalibrationWarning;
	public boolean					deviceOrientationFlat;

	public ZCompass()
	{
		// initialize SensorManager
		orientation = new float[3];

		inR = new float[16];
		outR = new float[16];

		minValuesForCalibrationWarning = 20;

		setSmoothenSteps(20);
	}

	public void receiveAccelerometerEvent(SensorEvent event)
	{
		// Smoothie divides by the full buffer length, including zero-filled slots. With 20 steps,
		// the first reading averages to one twentieth of its value until the buffer fills.
		smoothieGravity.receiveValues(event.values);
		gravity = smoothieGravity.average;

		if (landscapeMode)
		{
			ax = gravity[0];
			ay = -gravity[1];
			az = gravity[2];
		}
		else
		{
			// In portrait the raw x and y axes are swapped; in landscape y is only negated.
			ay = gravity[0];
			ax = gravity[1];
			az = gravity[2];
		}

		if (magnetic != null)
			calculateOrientation();
	}

	public void receiveMagneticFieldEvent(SensorEvent event)
	{
		smoothieMagnetic.receiveValues(event.values);
		magnetic = smoothieMagnetic.average;

		// Euclidean norm of the smoothed vector; for example (30, 0, 40) gives 50.
		strengthOfMagneticField = (float) Math.sqrt(magnetic[0] * magnetic[0] + magnetic[1] * magnetic[1]
				+ magnetic[2] * magnetic[2]);

		handleCalibrationWarning();

		if (gravity != null)
			calculateOrientation();
	}

	public static abstract class ZCompassListener
	{
		public abstract void onCalibrationWarningChanged(boolean warning);

		public abstract void onDeviceOrientationFlatChanged(boolean flat);
	};

	private ZCompassListener	listener;

	private void handleCalibrationWarning()
	{
		// if enabled, handle compass warning
		if (enableCalibrationWarning)
		{
			// if the sensor values of magnetic field are unrealistic,
			// set calibrationWarning to true and notify the listener

			if (Math.abs(strengthOfMagneticField - strengthOfGeomagneticField) > calibrationThreshold)
			{
				calibrationWarningCount++;

				// require that we have this high reading for a number of times
				if (!calibrationWarning && calibrationWarningCount > minValuesForCalibrationWarning)
				{
					calibrationWarning = true;

					if (listener != null)
						listener.onCalibrationWarningChanged(true);
				}
			}
			else
			// high values are resolved itself
			if (calibrationWarning)
			{
				calibrationWarning = false;
				calibrationWarningCount = 0;

				if (listener != null)
					listener.onCalibrationWarningChanged(false);
			}
		}
	}

	private void calculateOrientation()
	{
		// getRotationMatrix returns false when it cannot build a matrix, for example in free fall.
		// All outputs then keep their previous values.
		if (SensorManager.getRotationMatrix(inR, null, gravity, magnetic))
		{
			SensorManager.remapCoordinateSystem(inR, SensorManager.AXIS_Z, SensorManager.AXIS_MINUS_X, outR);

			// get raw orientation vector: 0 -> azimuth, 1 -> pitch, 2 -> roll
			SensorManager.getOrientation(outR, orientation);

			azimuth = (float) Math.toDegrees(orientation[0]);
			pitch = (float) Math.toDegrees(orientation[1]);
			roll = (float) Math.toDegrees(orientation[2]);

			// A pitch beyond ±77° counts as lying flat. Azimuth is then recomputed from the
			// unmapped matrix.
			if (Math.abs(pitch) > 77)
			{
				// device lies flat
				if (!deviceOrientationFlat)
				{
					deviceOrientationFlat = true;

					if (listener != null)
						listener.onDeviceOrientationFlatChanged(deviceOrientationFlat);
				}

				// use the unmapped rotation matrix for azimuth
				if (SensorManager.getRotationMatrix(inR, null, gravity, magnetic))
				{
					// get raw orientation vector: 0 -> azimuth, 1 -> pitch, 2 -> roll
					SensorManager.getOrientation(inR, orientation);

					azimuth = (float) Math.toDegrees(orientation[0]);
					pitch = (float) Math.toDegrees(orientation[1]);
					roll = (float) Math.toDegrees(orientation[2]);

					if (landscapeMode)
					{
						// rotate 90°
						azimuth += 90;
						// correct overshot
						if (azimuth > 180)
							azimuth = -180 + (azimuth - 180);
					}
				}
			}

			else if (deviceOrientationFlat)
			{
				deviceOrientationFlat = false;

				if (listener != null)
					listener.onDeviceOrientationFlatChanged(deviceOrientationFlat);
			}

			// tilt angles in degrees (57.295776 = 180 / PI)
			degX = 57.295776f * (float) Math.atan2(ay, az + ax);
			degY = 57.295776f * (float) Math.atan2(ax, az + ay);
			degZ = azimuth;

			// handle calibrated values
			if (calibration != null)
			{
				degX -= calibration[0];
				degY -= calibration[1];

				if (degX < -180)
					degX += 360;
				else if (degX > 180)
					degX -= 360;

				if (degY < -180)
					degY += 360;
				else if (degY > 180)
					degY -= 360;
			}

			// correct degZ to 0..360 format
			if (degZ < 0)
				degZ += 360;

			// Direction of the tilt within the device plane, in -180..180 degrees.
			float r = (float) Math.atan2(ay, ax);
			degXY = (r * 180) / PI;
		}
	}

	public int getSmoothenSteps()
	{
		return smoothenSteps;
	}

	public void setSmoothenSteps(int smoothenSteps)
	{
		this.smoothenSteps = smoothenSteps;
		// Replacing both smoothers discards their history. gravity and magnetic still point at the
		// old averages until the next event of each type.
		smoothieMagnetic = new Smoothie(3, smoothenSteps);
		smoothieGravity = new Smoothie(3, smoothenSteps);
	}

	public boolean isLandscapeMode()
	{
		return landscapeMode;
	}

	public void setLandscapeMode(boolean landscapeMode)
	{
		this.landscapeMode = landscapeMode;
	}

	public ZCompassListener getListener()
	{
		return listener;
	}

	public void setListener(ZCompassListener listener)
	{
		this.listener = listener;
	}
}
