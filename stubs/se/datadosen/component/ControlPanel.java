/*
 * Stand-in for ControlPanel of the RiverLayout library, which no package registry here serves:
 * a panel laid out by a RiverLayout inside a titled border.
 */
package se.datadosen.component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ControlPanel extends JPanel{

	public ControlPanel(String title){
		super(new RiverLayout());
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
