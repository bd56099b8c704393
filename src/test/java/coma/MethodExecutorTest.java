/*
 * Checks how MethodExecutor calls a named setter on the button with a saved string, converting it
 * to the setter's parameter type; the call returns 0 on success and −1 when the setter throws.
 */
package coma;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.Test;

/* The conversions by which a saved property is set back. */
public class MethodExecutorTest
{
	private final JButton button = new JButton();
	private final MethodExecutor me = new MethodExecutor(button);

	@Test
	public void convertsStringsAndPrimitives()
	{
		assertEquals(0, me.executeMethod("setText", "Go", "\u00ff"));
		assertEquals("Go", button.getText());
		me.executeMethod("setIconTextGap", "17", "\u00ff");
		assertEquals(17, button.getIconTextGap());
		me.executeMethod("setEnabled", "false", "\u00ff");
		assertFalse(button.isEnabled());
		me.executeMethod("setAlignmentX", "0.25", "\u00ff");
		assertEquals(0.25f, button.getAlignmentX(), 0);
	}

	@Test
	public void convertsColorsAsNumberAndAsColorToString()
	{
		// A color is read both from a number and from Color.toString text.
		me.executeMethod("setBackground", "0x102030", "\u00ff");
		assertEquals(new Color(0x10, 0x20, 0x30), button.getBackground());
		me.executeMethod("setBackground", new Color(1, 22, 133).toString(), "\u00ff");
		assertEquals(new Color(1, 22, 133), button.getBackground());
	}

	@Test
	public void passesNullForAnUnsupportedTypeAndReportsAMethodThatThrows()
	{
		button.setIcon(new ImageIcon());
		// A type it cannot convert gets null, which clears the icon.
		assertEquals(0, me.executeMethod("setIcon", "icon", "\u00ff"));
		assertNull(button.getIcon());
		// JButton rejects 12345 as an alignment by throwing, so the call gives −1.
		assertEquals(-1, me.executeMethod("setHorizontalAlignment", "12345", "\u00ff"));
	}
}
