package unnamed;

/**
 * Base of AnimatedSprite: the shared FrameData and the playback state (action, step, tick in the
 * step, finished), and the overlap test for {x, y, w, h} rectangles.
 */
public class SpritePlayback {

	FrameData data;

	private int action;

	private int step;

	private int tick;

	private boolean finished;

	public SpritePlayback(FrameData data) {
		this.data = data;
	}

	/**
	 * Starts newAction at step 0 and clears finished, also when it is the current action.
	 */
	public final void setAction(int newAction) {
		action = newAction;
		step = 0;
		tick = 0;
		finished = false;
	}

	/**
	 * Sets the step inside the current action.
	 */
	public final void setStep(int newStep) {
		step = newStep;
		tick = 0;
	}

	/**
	 * Like setStep, but newStep may be a step of another action, so it is wrapped into this one.
	 */
	public final void jumpToStep(int newStep) {
		// Example: with 4 steps, 6 becomes step 2. A negative newStep stays negative, since %
		// keeps the sign of the left side.
		setStep(newStep % getStepCount());
	}

	/**
	 * One tick: the step moves on when its ticks are spent.
	 */
	public final void nextFrame() {
		// tick is raised before the test, so a step with 3 ticks shows for three calls; a count of
		// 0 or 1 moves on at the first call.
		if (++tick >= data.stepTicks[action][step]) {
			nextStep();
		}
	}

	/**
	 * One whole step a call, whatever its ticks.
	 */
	public final void advanceStep() {
		nextStep();
	}

	/**
	 * After the last step the action starts over and counts as finished.
	 */
	private void nextStep() {
		tick = 0;
		// finished stays true through later loops until setAction clears it; setStep leaves it
		// alone.
		if (++step >= data.stepFrames[action].length) {
			step = 0;
			finished = true;
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final int getAction() {
		return action;
	}

	public final int getStep() {
		return step;
	}

	public final int getStepCount() {
		return data.stepFrames[action].length;
	}

	/**
	 * The frame the current step shows.
	 */
	final int currentFrame() {
		return data.stepFrames[action][step];
	}

	public static boolean intersects(int[] a, int[] b) {
		// Only the first four entries of each array are read.
		return GameMap.rectsOverlap(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}
}
