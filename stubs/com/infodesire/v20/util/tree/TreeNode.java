// Stand-in for the host framework (com.infodesire.v20): a node of a tree (named only by the menu entries).
package com.infodesire.v20.util.tree;

public interface TreeNode {

}
