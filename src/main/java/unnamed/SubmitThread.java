/*
 * Runs apart from the caller's thread: it trims the name and extra text entries (null becomes ""),
 * submits them, then sets player state 53 and returns to the menu.
 */
package unnamed;

final class SubmitThread extends Thread {
	private Session owner;

	SubmitThread(Session owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String name = "";
		if (owner.nameEntry.text != null) {
			name = owner.nameEntry.text.trim();
		}
		if (name == null) {
			name = "";
		}
		String extra = "";
		if (owner.extraEntry.text != null) {
			extra = owner.extraEntry.text.trim();
		}
		Submitter.submit(name, extra);
		Game.player.state = 53;
		Game.returnToMenu();
	}
}
