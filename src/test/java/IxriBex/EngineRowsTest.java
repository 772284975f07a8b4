package IxriBex;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class EngineRowsTest {

    private static final ItemComparator CMP = new ItemComparator(null);

    /** An ORDER BY entry reading one column; partial keys are ExpressionLists, as RowGrouper casts. */
    static class Key extends ExpressionList<Object> implements ItemExpression {
        final int col;
        final boolean order;

        Key(int col, boolean order) {
            this.col = col;
            this.order = order;
            add("c" + col);
        }

        public boolean isOrderKey() { return order; }
        public boolean isPartialKey() { return !order; }
        public void accept(ItemComparator c) { }
        public Object resolveLeft(ItemRecord r) { return new ItemKey(r.values[col]); }
    }

    private static List<ItemRecord> rows(Object... v) {
        List<ItemRecord> l = new ArrayList<ItemRecord>();
        for (int i = 0; i < v.length; i += 2) {
            l.add(new ItemRecord(v[i], v[i + 1]));
        }
        return l;
    }

    @Test
    public void rowGrouperReleasesAGroupWhenTheOrderKeyChanges() throws Exception {
        RowGrouper g = new RowGrouper();
        g.init(Arrays.<ItemExpression>asList(new Key(0, true), new Key(1, false)), CMP);
        assertEquals("[[1, a], [1, b]]", g.group(rows(1, "b", 1, "a", 2, "c"), false).toString());
        // the key of the last row is kept between calls; rows with equal keys are all kept
        assertEquals("[[2, a], [2, c]]", g.group(rows(2, "a", 3, "x", 3, "x"), false).toString());
        assertEquals("[]", g.group(rows(), false).toString());
        assertEquals("[[3, x], [3, x]]", g.group(rows(), true).toString());

        RowGrouper off = new RowGrouper();
        off.init(Arrays.<ItemExpression>asList(new Key(1, false), new Key(0, true)), CMP);
        List<ItemRecord> in = rows(2, "b", 1, "a");
        assertSame(in, off.group(in, true));
    }

    @Test
    public void sortedItemMapPutsNullsFirstAndEqualKeysReplace() {
        SortedItemMap<ItemKey, String> m = new SortedItemMap<ItemKey, String>(CMP);
        m.put(new ItemKey(3), "c");
        m.put(new ItemKey(1L), "a");
        m.put(null, "n");
        m.put(new ItemKey(1.0), "a2");
        assertEquals(Arrays.asList("n", "a2", "c"), new ArrayList<String>(m.values()));
        assertEquals(3, m.keys().size());
        assertEquals(Integer.MIN_VALUE + 1, new SortedItemMap.KeyComparator<ItemKey>(CMP).compare(null, new ItemKey(1)));
        assertTrue(new SortedItemMap.KeyComparator<ItemKey>(CMP).compare(new ItemKey(1), null) > 0);
    }

    @Test
    public void interruptScopesRecordAndPassInterruptsOutward() throws Exception {
        try (InterruptScope outer = InterruptScope.begin()) {
            try (InterruptScope inner = InterruptScope.begin()) {
                InterruptScope.markInterrupt(new InterruptedException());
                assertTrue(inner.isInterrupted());
                assertFalse(outer.isInterrupted());
                assertFalse(Thread.currentThread().isInterrupted());
            }
            assertTrue(outer.isInterrupted());
            assertFalse(Thread.currentThread().isInterrupted());
        }
        assertTrue(Thread.interrupted());

        InterruptScope.markInterrupt(new QueryException(301, "Thread interrupted"));
        InterruptScope.markInterrupt(new QueryException(300, "Thread interrupted."));
        assertFalse(Thread.interrupted());
        QueryException q = new QueryException(301, "Thread interrupted.");
        try {
            InterruptScope.rethrow(q);
            fail();
        } catch (QueryException e) {
            assertSame(q, e);
        }
        assertTrue(Thread.interrupted());

        EvaluationException ev = new EvaluationException(5, "msg");
        assertEquals("Evaluation error at position 5: msg", ev.toString());
        ev.setPosition(7);
        assertEquals("Evaluation error at position 7: msg", ev.toString());
    }

    @Test
    public void customCompareTakesTheFirstConfiguredOperatorTheTableHas() throws Exception {
        DialectConfig saved = DialectConfig.current;
        try {
            DialectConfig.current = new DialectConfig();
            TableContext t = new TableContext();
            t.getOperators().add("LIKE");
            SqlDialectCustomCompare f = new SqlDialectCustomCompare();
            assertNull(f.findCompareOperator(t));
            DialectConfig.current.values.put(DialectOption.SQLDialectCustomCompareOp, new String[] {"~=", "LIKE"});
            assertEquals("LIKE", f.findCompareOperator(t));
            t.getOperators().add("~=");
            assertEquals("~=", f.findCompareOperator(t));
            t.getOperators().clear();
            assertNull(f.findCompareOperator(t));
        } finally {
            DialectConfig.current = saved;
        }
    }

    @Test
    public void holdersKeepTheirRules() throws Exception {
        ItemList list = new ItemList();
        ListItem li = new ListItem();
        list.items.add(li);
        list.items.add("x");
        assertSame(li, list.getItem(0));
        try {
            list.getItem(1);
            fail();
        } catch (ClassCastException expected) {
        }

        SingleValueItem item = new SingleValueItem();
        try {
            item.getAttr("x", false);
            fail();
        } catch (ApiException e) {
            assertEquals("getAttr operation is not supported by _dyntemp", e.getMessage());
        }
        try {
            item.getAttrAt("x", false, 2);
            fail();
        } catch (ApiException e) {
            assertEquals("Invalid index, there is only a single value for the attribute x in item _dyntemp", e.getMessage());
        }
        assertNull(item.getAttrValues("x", false));
        assertFalse(item.trySetAttr("x", "v"));

        java.util.HashMap<String, String> store = new java.util.HashMap<String, String>();
        SingleValueItem kept = new SingleValueItem() {
            public String getAttr(String n, boolean c) { return store.get(n); }
            public void setAttr(String n, String v) { store.put(n, v); }
        };
        kept.setAttrValues("a", new java.util.Vector<String>(Arrays.asList("v1", "v2")));
        assertEquals(1, kept.getAttrCount("a", false));
        assertEquals(Collections.singletonList("v1"), kept.getAttrValues("a", false));
        assertEquals("v1", kept.getAttrAt("a", false, 1));

        TreeSelectionModelAdapter sel = new TreeSelectionModelAdapter();
        sel.setRowMapper(paths -> new int[paths.length]);
        sel.setSelectionPath(new javax.swing.tree.TreePath(new Object[] {"root", "a"}));
        assertTrue(sel.getSelectionModel().isSelectedIndex(0));
    }
}
