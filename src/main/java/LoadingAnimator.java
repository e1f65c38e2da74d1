//----------------------------------------------
//  Animate trailing dots after a status message
//----------------------------------------------
final class LoadingAnimator implements Runnable {
	private final AdListScreen owner;
	private int frame;
	private String[] dots;

	/**
	 * Starts its own animation thread as soon as it is built.
	 */
	public LoadingAnimator(AdListScreen owner) {
		this.owner = owner;
		frame = 0;
		dots = new String[] { "", ".", "..", "...", "....", "....." };
		new Thread(this).start();
	}

	public final void run() {
		while (AppController.running) {
			// Frames cycle 1 to 5 then 0, so one to five dots, or none, follow the message picked
			// by owner.state. The text is redrawn every 300 ms until AppController.running turns
			// false.
			frame++;
			if (frame == 6) {
				frame = 0;
			}
			owner.set(1, AdCallback.messages[owner.state]
					+ dots[frame], null);
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				System.out.println("error sleeping");
			}
		}
		System.out.println("Finished Animation Thread");
	}
}
