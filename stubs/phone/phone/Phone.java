/*
 * Stand-in for the phone: not part of the game. It starts GameActivity (see Device) and plays the
 * commands of a file, one a line: tap X Y, swipe X1 Y1 X2 Y2 (screen pixels, origin top left),
 * back, wait SECONDS, show, shot FILE. Run: java ... phone.Phone FILE [WIDTHxHEIGHT]
 */
package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Phone extends Device {
	public static void main(String[] args) {
		System.setProperty("phone.commands", args[0]);
		if (args.length > 1) {
			System.setProperty("phone.size", args[1]);
		}
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		String size = System.getProperty("phone.size");
		if (size != null) {
			width = Integer.parseInt(size.split("x")[0]);
			height = Integer.parseInt(size.split("x")[1]);
		}
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("phone.commands")));
		start();
		for (String line : lines) {
			String[] word = line.trim().split("\\s+");
			System.out.println("> " + line.trim());
			switch (word[0]) {
				case "tap":
					tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					break;
				case "swipe":
					swipe(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]),
							Float.parseFloat(word[4]));
					break;
				case "back":
					back();
					break;
				case "wait":
					waitSeconds(Float.parseFloat(word[1]));
					break;
				case "show":
					show();
					break;
				case "shot":
					shot(word[1]);
					break;
				default:
					break;
			}
		}
	}
}
