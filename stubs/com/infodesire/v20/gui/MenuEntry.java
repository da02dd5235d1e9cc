// Stand-in for the host framework (com.infodesire.v20): an entry of the application's menu tree.
package com.infodesire.v20.gui;

import com.infodesire.v20.util.Scroller;
import com.infodesire.v20.util.tree.TreeNode;

import java.util.Iterator;

/**
 * A node of the menu tree. A click performs the entry's action; the children are tree nodes.
 */
public interface MenuEntry {

	public void click();

	public void clickSecondary();

	public boolean getBold();

	public boolean getChildrenResolved();

	public String getDisabledImage();

	public boolean getEnabled();

	public boolean getExpandable();

	public boolean getExpanded();

	public String getImage();

	public MenuEntryRenderer getRenderer();

	public Scroller getScroller();

	public String getSecondaryImage();

	public boolean getSelectable();

	public boolean getSelected();

	public boolean getVisible();

	public boolean hasAction();

	public boolean hasSecondaryAction();

	public void setExpanded( boolean expanded );

	public void setSelected( boolean selected );

	public MenuEntry getParent();

	public void setParent( MenuEntry parent );

	public void add( TreeNode child );

	public TreeNode find( String name );

	public String getName();

	public boolean isLeaf();

	public Iterator<TreeNode> iterator();

	public int size();
}
