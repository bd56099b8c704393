import coma.Coma;

import de.desy.acop.displayers.AcopLabel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;

/* A host program's part: its own frame and components, handed to Coma. */
public class ComaExample
{
	public static void main(String[] args)
	{
		JFrame frame = new JFrame("Coma");
		frame.setSize(600, 400);
		frame.setLayout(new FlowLayout());
		frame.add(new JButton("Button"));
		frame.add(new AcopLabel());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		new Coma(frame);
		frame.setVisible(true);
	}
}
