/*
 * A plain mutable holder with a no-argument constructor and one unchecked getter and setter per
 * field. Because nothing is checked, the ranges the class comment gives hold only if whoever fills
 * the object keeps them.
 */
package tw.com.lanritro;

/**
 * One timed sample from an older wristband (A882/A853 and A2 bands), as kept in the local sleep
 * temp table until NewSmartBandRecord.parserSleepData turns the samples into sleep sessions.
 * date is "yyyy/MM/dd HH:mm:ss"; sleepStatus 0 = awake, 1 = sleep starts, 2 = asleep, 3 = sleep
 * ends; intensityLevel is the band's movement level (below 3 deep, 3-4 light, 5 and above
 * awake); exerciseTime is in minutes, calories in kcal, distance in km.
 */
public class Pedometer_Object
{
	/**
	 * Empty rather than null, so a sample whose date was never set still yields a string.
	 */
	private String date = "";
	private int walksteps = 0;
	private int runsteps = 0;
	private int exerciseTime = 0;
	private double calories = 0;
	private double distance = 0;
	private int examount = 0;
	/**
	 * All defaults are zero, so an unfilled sample reads as awake (sleepStatus 0) with intensity
	 * 0, which the class comment's scale counts as deep.
	 */
	private int sleepStatus = 0;
	private int intensityLevel = 0;

	public Pedometer_Object()
	{
	}

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public int getWalksteps() { return walksteps; }
	public void setWalksteps(int walksteps) { this.walksteps = walksteps; }

	public int getRunsteps() { return runsteps; }
	public void setRunsteps(int runsteps) { this.runsteps = runsteps; }

	public int getExerciseTime() { return exerciseTime; }
	public void setExerciseTime(int exerciseTime) { this.exerciseTime = exerciseTime; }

	public double getCalories() { return calories; }
	public void setCalories(double calories) { this.calories = calories; }

	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }

	public int getExamount() { return examount; }
	public void setExamount(int examount) { this.examount = examount; }

	public int getSleepStatus() { return sleepStatus; }
	public void setSleepStatus(int sleepStatus) { this.sleepStatus = sleepStatus; }

	public int getIntensityLevel() { return intensityLevel; }
	public void setIntensityLevel(int intensityLevel) { this.intensityLevel = intensityLevel; }
}
