/*
 * A single callback that is invoked with a FunctionNode.
 */
package system;

public abstract interface Visitor {
	public void visit(FunctionNode Node);
}
