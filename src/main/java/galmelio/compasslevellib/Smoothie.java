package galmelio.compasslevellib;

/**
 * Smoothen measured values
 *
 */
public class Smoothie
{
	/**
	 * Size of value per buffer entry, i.e. 3 for 3 axes
	 */
	protected int size = 3;

	/**
	 * Size of buffer/smoothing factors/number of measured values to take for averaging
	 */
	protected int bufferSize = 10;

	/**
	 * Circular buffer for smoothening
	 */
	protected float buffer[][];

	/**
	 * Index of top of buffer
	 */
	protected int bufferIndex;

	/**
	 * Averaged results
	 */
	protected float[] average;

	/**
	 * The buffer starts at zero and every slot is always averaged, so early results lean low: with
	 * bufferSize 10, a first reading of 5 gives 0.5.
	 */
	public Smoothie(int size, int bufferSize)
	{
		this.size = size;
		this.bufferSize = bufferSize;
		buffer = new float[bufferSize][size];
		average = new float[size];
	}

	/**
	 * Call this when a value is measured
	 *
	 * @param measurement the measured values, one per axis
	 */
	public void receiveValues(float[] measurement)
	{
		// Copied so a caller reusing its array cannot change the stored history.
		buffer[bufferIndex] = measurement.clone();

		float[] sum = new float[size];

		for (int i = 0; i < bufferSize; i++)
			for (int j = 0; j < size; j++)
				sum[j] += buffer[i][j];

		for (int i = 0; i < size; i++)
			average[i] = sum[i] / bufferSize;

		if (bufferIndex >= (bufferSize - 1))
			bufferIndex = 0;
		else
			bufferIndex++;
	}
}
