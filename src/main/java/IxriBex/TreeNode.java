package IxriBex;

/** A node of a parse tree. */
interface TreeNode {
}
