/*
 * Stand-in for RiverLayout of the RiverLayout library, which no package registry here serves.
 * Components flow left to right in the order added; the constraint string may hold "br" (new
 * line), "p" (new line after a gap), "tab" (next tab column, so lines line up), "hfill" (stretch
 * over the rest of the line) and "right" (align to the right edge). The placing is handed on to a
 * GridBagLayout.
 */
package se.datadosen.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

public class RiverLayout extends GridBagLayout{
	private final Map<Component, String> constraintMap = new HashMap<Component, String>();

	public void addLayoutComponent(Component comp, Object constraints){
		constraintMap.put(comp, constraints == null ? "" : constraints.toString());
	}

	public void removeLayoutComponent(Component comp){
		constraintMap.remove(comp);
		super.removeLayoutComponent(comp);
	}

	public Dimension preferredLayoutSize(Container parent){
		arrange(parent);
		return super.preferredLayoutSize(parent);
	}

	public Dimension minimumLayoutSize(Container parent){
		arrange(parent);
		return super.minimumLayoutSize(parent);
	}

	public void layoutContainer(Container parent){
		arrange(parent);
		super.layoutContainer(parent);
	}

	/**
	 * Works out each component's cell from the constraints of the components in order. The last
	 * component of a line spans the rest of it and takes the spare width, so the lines stay at
	 * the left; the last line takes the spare height, so the lines stay at the top.
	 */
	private void arrange(Container parent){
		Component[] comps = parent.getComponents();
		int row = -1;
		int col = 0;
		boolean gap = false;
		int i;

		for(i = 0; i < comps.length; i++){
			String c = " " + constraintOf(comps[i]) + " ";
			GridBagConstraints gbc = new GridBagConstraints();
			int tabs = count(c, " tab ");
			boolean lastOfLine = (i == comps.length - 1) || startsLine(comps[i + 1]);

			// the gap of "p" is kept by the whole line
			if(row < 0 || startsLine(comps[i])){
				row++;
				col = tabs;
				gap = c.indexOf(" p ") >= 0;
			}else{
				col += Math.max(1, tabs);
			}
			gbc.gridx = col;
			gbc.gridy = row;
			gbc.insets = new Insets(gap ? 10 : 2, 2, 2, 2);
			gbc.anchor = c.indexOf(" right ") >= 0 ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTHWEST;
			if(c.indexOf(" hfill ") >= 0){
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
			}
			if(lastOfLine){
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.weightx = 1.0;
			}
			if(i == comps.length - 1){
				gbc.weighty = 1.0;
			}
			setConstraints(comps[i], gbc);
		}
	}

	private String constraintOf(Component comp){
		String c = constraintMap.get(comp);
		return c == null ? "" : c;
	}

	private boolean startsLine(Component comp){
		String c = " " + constraintOf(comp) + " ";
		return c.indexOf(" br ") >= 0 || c.indexOf(" p ") >= 0;
	}

	private static int count(String text, String word){
		int n = 0;
		int idx = text.indexOf(word);
		while(idx >= 0){
			n++;
			idx = text.indexOf(word, idx + word.length() - 1);
		}
		return n;
	}
}
