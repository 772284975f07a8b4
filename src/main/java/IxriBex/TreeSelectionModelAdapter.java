/*
 * Gives outside callers the protected listSelectionModel that DefaultTreeSelectionModel keeps for
 * its row selection.
 */
package IxriBex;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;

class TreeSelectionModelAdapter extends DefaultTreeSelectionModel {
	public TreeSelectionModelAdapter() {
	}

	public ListSelectionModel getSelectionModel(){
		return super.listSelectionModel;
	}
}
