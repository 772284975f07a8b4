/*
 * Drives the engine's row-level pieces with tiny hand-made inputs: grouping on an order key, a
 * sorted map with null keys, MAX aggregation, value propagation, batched conditional resolution,
 * cursor wrappers, a filtering iterator over two result sets, interrupt scopes, a global dialect
 * option and a few value holders. Stubs such as Key, Text, Cond and Sink record what the engine
 * calls, so tests can assert the order and number of calls. Each test builds its own state; the
 * global DialectConfig.current is restored afterwards, and the interrupt test leaves the thread
 * flag cleared.
 */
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
        /**
         * Index into ItemRecord.values that resolveLeft reads.
         */
        final int col;
        /**
         * True makes this an order key and false a partial key; the two are exclusive.
         */
        final boolean order;

        Key(int col, boolean order) {
            this.col = col;
            this.order = order;
            // Gives the list one element, c followed by the column index, because partial keys are
            // also used as lists.
            add("c" + col);
        }

        public boolean isOrderKey() { return order; }
        public boolean isPartialKey() { return !order; }
        public void accept(ItemComparator c) { }
        /**
         * Wraps the raw value in ItemKey so the comparator can order it.
         */
        public Object resolveLeft(ItemRecord r) { return new ItemKey(r.values[col]); }
    }

    private static List<ItemRecord> rows(Object... v) {
        List<ItemRecord> l = new ArrayList<ItemRecord>();
        // Values are taken two at a time, and each pair becomes one two-column record.
        for (int i = 0; i < v.length; i += 2) {
            l.add(new ItemRecord(v[i], v[i + 1]));
        }
        return l;
    }

    @Test
    public void rowGrouperReleasesAGroupWhenTheOrderKeyChanges() throws Exception {
        RowGrouper g = new RowGrouper();
        g.init(Arrays.<ItemExpression>asList(new Key(0, true), new Key(1, false)), CMP);
        // Order key 1 repeats until 2 arrives, so the two key-1 rows are released sorted on the
        // partial key (b, a becomes a, b), while the 2,c row waits for the next call.
        assertEquals("[[1, a], [1, b]]", g.group(rows(1, "b", 1, "a", 2, "c"), false).toString());
        // the key of the last row is kept between calls; rows with equal keys are all kept
        assertEquals("[[2, a], [2, c]]", g.group(rows(2, "a", 3, "x", 3, "x"), false).toString());
        // An empty call that is not final releases nothing; the final call flushes the rows still
        // held.
        assertEquals("[]", g.group(rows(), false).toString());
        assertEquals("[[3, x], [3, x]]", g.group(rows(), true).toString());

        RowGrouper off = new RowGrouper();
        off.init(Arrays.<ItemExpression>asList(new Key(1, false), new Key(0, true)), CMP);
        List<ItemRecord> in = rows(2, "b", 1, "a");
        // With the partial key listed before the order key, group returns the input list itself,
        // unsorted.
        assertSame(in, off.group(in, true));
    }

    @Test
    public void sortedItemMapPutsNullsFirstAndEqualKeysReplace() {
        SortedItemMap<ItemKey, String> m = new SortedItemMap<ItemKey, String>(CMP);
        m.put(new ItemKey(3), "c");
        m.put(new ItemKey(1L), "a");
        m.put(null, "n");
        // The keys 1L and 1.0 compare equal, so a2 replaces a and the map ends with three keys;
        // the null key sorts first.
        m.put(new ItemKey(1.0), "a2");
        assertEquals(Arrays.asList("n", "a2", "c"), new ArrayList<String>(m.values()));
        assertEquals(3, m.keys().size());
        // A null key compares as MIN_VALUE + 1 against a key and as positive the other way round,
        // which puts nulls first.
        assertEquals(Integer.MIN_VALUE + 1, new SortedItemMap.KeyComparator<ItemKey>(CMP).compare(null, new ItemKey(1)));
        assertTrue(new SortedItemMap.KeyComparator<ItemKey>(CMP).compare(new ItemKey(1), null) > 0);
    }

    @Test
    public void maxKeepsTheGreatestAndTheStoredValueOnTies() throws Exception {
        ExtremeValueAggregator max = new ExtremeValueAggregator(null, null, CMP);
        assertTrue(max.isEnabled());
        AggregateItem item = new AggregateItem();
        // accumulate returns the same item it was given, and null inputs are skipped.
        for (Object v : new Object[] {null, 3, 7, 7L, 5}) {
            assertSame(item, max.accumulate(item, new Item(v)));
        }
        // 7 and 7L tie, and the stored Integer 7 is kept rather than replaced by the Long.
        assertEquals(Integer.valueOf(7), item.value);
    }

    /** Merges join texts with &amp; (null for "conflict"), combines with |, resolve wraps in R(..). */
    static class Text implements PropagatedValue {
        final String text;
        /**
         * Stays -1 until bind is called, so tests can see whether resolveValue bound the value.
         */
        int boundAt = -1;

        Text(String text) { this.text = text; }

        public PropagatedValue merge(PropagatedValue o, PropagationAction a, SymbolDictionary d) {
            // A null other keeps this, a conflict text yields null, and anything else is joined
            // with &.
            return o == null ? this : "conflict".equals(((Text) o).text) ? null : new Text(text + "&" + ((Text) o).text);
        }

        public PropagatedValue combine(PropagatedValue o, PropagationAction a, SymbolDictionary d) {
            // Unlike merge, combine has no conflict case.
            return o == null ? this : new Text(text + "|" + ((Text) o).text);
        }

        /**
         * Wraps the text in R(..) so resolved values can be told apart.
         */
        public PropagatedValue resolve(PropagationAction a) { return new Text("R(" + text + ")"); }
        public void bind(ColumnInfo c, int position) { boundAt = position; }
    }

    @Test
    public void propagationMergesRepeatedValuesAndResolvesThem() throws Exception {
        PropagationMap m = new PropagationMap();
        ColumnInfo col = new ColumnInfo(null, null, "Profiles", "email");
        m.mergeInto(col, new Text("a"), null);
        // Table and column names match regardless of case, so Profiles.email and PROFILES.Email
        // share one entry.
        m.mergeInto(new ColumnInfo(null, null, "PROFILES", "Email"), new Text("b"), null);
        m.mergeInto(col, new Text("conflict"), null);
        m.mergeInto(col, null, null);
        // Neither the conflict merge nor the null value replaces the stored a&b.
        assertEquals("a&b", ((Text) m.get(col)).text);
        Text r = (Text) m.resolveValue(col, 3, PropagationAction.ValuePropagation, null);
        assertEquals("R(a&b)", r.text);
        // Resolving wraps the stored value and binds it at the given position 3; with position -1,
        // bind is not called.
        assertEquals(3, r.boundAt);
        assertEquals(-1, ((Text) m.resolveValue(col, -1, PropagationAction.ValuePropagation, null)).boundAt);
        // A column with no entry resolves to null.
        assertNull(m.resolveValue(new ColumnInfo(null, null, "Profiles", "id"), 0, PropagationAction.ValuePropagation, null));
        // mergeValues with no existing value takes the new one, and combineValues of two nulls is
        // null.
        assertEquals("m", ((Text) PropagationMap.mergeValues(null, new Text("m"), null, null)).text);
        assertEquals("a|b", ((Text) PropagationMap.combineValues(new Text("a"), new Text("b"), null, null)).text);
        assertNull(PropagationMap.combineValues(null, null, null, null));
    }

    /** A condition scope that is also the resolver session, logging the batch calls. */
    static class Cond extends Scope implements ConditionNode, ResolverSession {
        /**
         * One empty ParseNode array per item set; one set leads to a batched call to the sink, two
         * sets do not.
         */
        final List<ParseNode[]> items;
        final List<String> log = new ArrayList<String>();

        Cond(int sets) {
            items = new ArrayList<ParseNode[]>();
            for (int i = 0; i < sets; i++) {
                items.add(new ParseNode[0]);
            }
        }

        public List<ParseNode[]> resolveItems(ResolveOptions o, boolean b) { return items; }
        public List resolveAll(ResolveOptions o, boolean b) { return null; }
        public void beginBatch() { log.add("begin"); }
        public void endBatch() { log.add("end"); }
        /**
         * Logged between begin and end, which shows the fetch runs inside the batch.
         */
        public List fetchItems(boolean multi) { log.add("fetch"); return null; }
        public List fetchAll(boolean multi) { return null; }
    }

    /** The engine: logs reports and resolves to the given result. */
    static class Sink implements ResultSink {
        final List<Object> log = new ArrayList<Object>();
        final ResolverResult answer;

        Sink(ResolverResult answer) { this.answer = answer; }

        public void report(ErrorCode code) { log.add(code); }

        public ResolverResult resolve(ColumnInfo c, AccessLevel l, ParseNode[] items, Object a, List f, Object b, boolean o, List s, ItemComparator cmp) {
            // Logs the access level as mode/limit so the test can check what the resolver asked
            // for.
            log.add(l.getMode() + "/" + l.getLimit());
            return answer;
        }

        public ResultRow resolve(ColumnInfo c, Object rows, ItemComparator cmp, String filter, int limit) { return null; }
    }

    @Test
    public void conditionResolvesOneItemSetInABatchOrFallsBackToFalse() throws Exception {
        TestRows readOnly = new TestRows(null) {
            public boolean isReadOnly() { return true; }
        };
        Sink sink = new Sink(null);
        ConditionalResolver denied = new ConditionalResolver(readOnly, null, sink, CMP, true, false);
        // On read-only rows a write request is denied and ACCESS_DENIED is reported once; a read
        // is allowed, and writable rows allow writes.
        assertFalse(denied.checkPermission(null, true));
        assertTrue(denied.checkPermission(null, false));
        assertTrue(new ConditionalResolver(new TestRows(null), null, sink, CMP, true, false).checkPermission(null, true));
        assertEquals(Arrays.asList(ErrorCode.ACCESS_DENIED), sink.log);

        ResolverResult found = new ResolverResult(false, "x", null, null, CMP);
        Sink hit = new Sink(found);
        Cond one = new Cond(1);
        // With one item set the resolver wraps the fetch in begin and end, asks the sink with mode
        // Ultimate and limit -1, and returns the sink's result as it is.
        assertSame(found, new ConditionalResolver(new TestRows(null), null, hit, CMP, false, false).evaluate(one, one, false, false));
        assertEquals(Arrays.asList("begin", "fetch", "end"), one.log);
        assertEquals(Arrays.asList("Ultimate/-1"), hit.log);

        ConditionalResolver miss = new ConditionalResolver(new TestRows(null), null, sink, CMP, false, true);
        miss.rowSource = "rows";
        ResolverResult none = miss.evaluate(one, one, false, true);
        // When the sink finds nothing, the result falls back to a FALSE filter with no rows, and
        // rowSource is cleared.
        assertEquals("FALSE", none.filter);
        assertNull(none.rows);
        assertNull(miss.rowSource);

        Cond two = new Cond(2);
        // With two item sets the resolver goes straight to FALSE: the sink is not asked again and
        // no batch calls are made.
        assertEquals("FALSE", new ConditionalResolver(new TestRows(null), null, hit, CMP, false, false).evaluate(two, two, false, false).filter);
        assertEquals(1, hit.log.size());
        assertTrue(two.log.isEmpty());
    }

    @Test
    public void delegatingCursorForwardsEveryCall() throws Exception {
        List<String> log = new ArrayList<String>();
        ColumnDefinition date = new ColumnDefinition("d", null);
        // getValue(0) must forward this DATE type, which it takes from the target's column list.
        date.setType(java.sql.Types.DATE, null);
        Cursor target = new Cursor() {
            public boolean next() { log.add("next"); return true; }
            public boolean isLast() { log.add("isLast"); return false; }
            public boolean absolute(int pos) { log.add("absolute " + pos); return true; }
            public void close() { log.add("close"); }
            public ColumnDefinition[] getColumns() { return new ColumnDefinition[] {date}; }
            public Object getValue(int col, int type) { log.add("value " + col + "," + type); return "v"; }
            public int getColumnCount() { log.add("count"); return 1; }
            public int getRowCount() { log.add("rows"); return 9; }
            public void setListener(ResultListener l) { log.add("listener"); }
        };
        DelegatingCursor c = new DelegatingCursor(target);
        assertEquals("v", c.getValue(0));
        assertTrue(c.next());
        assertFalse(c.isLast());
        assertTrue(c.absolute(3));
        assertEquals(1, c.getColumnCount());
        assertEquals(9, c.getRowCount());
        c.setListener((ResultListener) null);
        c.close();
        // Each call reaches the target once and in order; getValue(0) adds the column's DATE type,
        // and the other calls pass their arguments through.
        assertEquals(Arrays.asList("value 0," + java.sql.Types.DATE, "next", "isLast", "absolute 3", "count", "rows", "listener", "close"), log);
    }

    private static TestRows five() {
        // Five one-column rows holding 1 to 5, enough to run past a cap of 3.
        return new TestRows(TestRows.ints("n"), new Object[] {1}, new Object[] {2}, new Object[] {3}, new Object[] {4}, new Object[] {5});
    }

    @Test
    public void limitedCursorStopsAtMaxRows() throws Exception {
        TestRows rows = five();
        LimitedQueryContext c = new LimitedQueryContext(rows, 3);
        assertTrue(c.next() && c.next() && c.next());
        assertFalse(c.next());
        // The fourth next is refused without touching the source, which saw only 3 calls;
        // getRowCount still reports the source's 5.
        assertEquals(3, rows.nextCalls);
        assertEquals(3, c.getValue(0));
        assertEquals(5, c.getRowCount());

        assertTrue(c.moveTo(2));
        // Positions are 0-based, so 2 is the last allowed row; moveTo(3) is refused and leaves the
        // source at 2.
        assertFalse(c.moveTo(3));
        assertEquals(2, rows.pos);

        rows = five();
        c = new LimitedQueryContext(rows, 3);
        // previous fails before the first row and on it, and succeeds from the second row.
        assertFalse(c.previous());
        c.next();
        assertFalse(c.previous());
        c.next();
        assertTrue(c.previous());
        assertTrue(c.next() && c.next());
        assertFalse(c.next());
        // After stepping back, two more next calls reach the third row, and the cap still stops at
        // position 2.
        assertEquals(2, rows.pos);

        // A negative cap allows no rows at all.
        assertFalse(new LimitedQueryContext(five(), -4).next());
        assertFalse(new LimitedQueryContext(five(), -4).moveTo(0));
    }

    @Test
    public void filteringIteratorReturnsTheFirstInputRowsTheSecondHas() throws Exception {
        FilteringBufferIterator it = new FilteringBufferIterator(null, null, null, null, null, false, CMP);
        List<String> got = new ArrayList<String>();
        for (int pass = 0; pass < 2; pass++) {
            // First input A, C, B, D; second input D, B, X.
            TestRows rows = new TestRows(new ColumnDefinition[1], new Object[] {"A"}, new Object[] {"C"}, new Object[] {"B"},
                new Object[] {"D"}, new Object[] {"D"}, new Object[] {"B"}, new Object[] {"X"}) {
                // Only rows before end are visible: 4 limits the first input to A, C, B, D, and
                // the first getMoreResults call widens it to all seven rows and returns true,
                // while later calls return false.
                int end = 4;

                public boolean next() {
                    // pos + 1 is the index the next row would take, so the first input stops after
                    // D.
                    return pos + 1 < end && super.next();
                }

                public boolean getMoreResults() {
                    boolean more = end == 4;
                    end = rows.length;
                    return more;
                }
            };
            it.reset(rows);
            // fetchNext takes the previous record, null at the start, and returns null when it is
            // done.
            for (ItemRecord r = it.fetchNext(rows, null); r != null; r = it.fetchNext(rows, r)) {
                got.add(r.toString());
            }
        }
        // B and D are the first input's rows that also appear in the second, in first-input order;
        // the second pass gives the same result, so reset clears what the iterator kept.
        assertEquals(Arrays.asList("[B]", "[D]", "[B]", "[D]"), got);
    }

    @Test
    public void interruptScopesRecordAndPassInterruptsOutward() throws Exception {
        try (InterruptScope outer = InterruptScope.begin()) {
            try (InterruptScope inner = InterruptScope.begin()) {
                InterruptScope.markInterrupt(new InterruptedException());
                assertTrue(inner.isInterrupted());
                // markInterrupt records on the innermost scope only and does not set the thread
                // flag.
                assertFalse(outer.isInterrupted());
                assertFalse(Thread.currentThread().isInterrupted());
            }
            // Closing the inner scope passes its interrupt to the enclosing scope.
            assertTrue(outer.isInterrupted());
            assertFalse(Thread.currentThread().isInterrupted());
        }
        // Closing the outermost scope sets the thread flag; Thread.interrupted reads it and clears
        // it.
        assertTrue(Thread.interrupted());

        InterruptScope.markInterrupt(new QueryException(301, "Thread interrupted"));
        InterruptScope.markInterrupt(new QueryException(300, "Thread interrupted."));
        // Neither exception counts as an interrupt: one has code 301 but lacks the final period,
        // the other has the full message but code 300.
        assertFalse(Thread.interrupted());
        QueryException q = new QueryException(301, "Thread interrupted.");
        try {
            // For code 301 with the exact message, rethrow sets the thread flag and throws the
            // same instance.
            InterruptScope.rethrow(q);
            fail();
        } catch (QueryException e) {
            assertSame(q, e);
        }
        assertTrue(Thread.interrupted());

        EvaluationException ev = new EvaluationException(5, "msg");
        // toString reports the current position, which setPosition can change after construction.
        assertEquals("Evaluation error at position 5: msg", ev.toString());
        ev.setPosition(7);
        assertEquals("Evaluation error at position 7: msg", ev.toString());
    }

    @Test
    public void customCompareTakesTheFirstConfiguredOperatorTheTableHas() throws Exception {
        // current is a static global, so it is saved here and restored in finally to leave other
        // tests unaffected.
        DialectConfig saved = DialectConfig.current;
        try {
            DialectConfig.current = new DialectConfig();
            TableContext t = new TableContext();
            t.getOperators().add("LIKE");
            SqlDialectCustomCompare f = new SqlDialectCustomCompare();
            assertNull(f.findCompareOperator(t));
            DialectConfig.current.values.put(DialectOption.SQLDialectCustomCompareOp, new String[] {"~=", "LIKE"});
            // The configured list is searched in its own order and the first operator the table
            // supports wins: LIKE while ~= is missing, then ~= once the table has it.
            assertEquals("LIKE", f.findCompareOperator(t));
            t.getOperators().add("~=");
            assertEquals("~=", f.findCompareOperator(t));
            t.getOperators().clear();
            // With no operators on the table, or with no configured list, there is no match.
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
            // getItem casts the stored entry, so the plain string at index 1 raises
            // ClassCastException.
            list.getItem(1);
            fail();
        } catch (ClassCastException expected) {
        }

        SingleValueItem item = new SingleValueItem();
        try {
            // Without an override every attribute read is unsupported, and the message names
            // _dyntemp.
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
        // These calls fail softly, with null values and false.
        assertNull(item.getAttrValues("x", false));
        assertFalse(item.trySetAttr("x", "v"));

        java.util.HashMap<String, String> store = new java.util.HashMap<String, String>();
        SingleValueItem kept = new SingleValueItem() {
            public String getAttr(String n, boolean c) { return store.get(n); }
            public void setAttr(String n, String v) { store.put(n, v); }
        };
        // Only one value per attribute is kept, the first in the list, so the count is 1.
        kept.setAttrValues("a", new java.util.Vector<String>(Arrays.asList("v1", "v2")));
        assertEquals(1, kept.getAttrCount("a", false));
        assertEquals(Collections.singletonList("v1"), kept.getAttrValues("a", false));
        // Index 1 is accepted and returns that single value, while index 2 raised the error above.
        assertEquals("v1", kept.getAttrAt("a", false, 1));

        DefaultResponder none = new DefaultResponder() { };
        // Without an override the responder handles nothing and resolves to null.
        assertFalse(none.handles(null, new ValueHolder()));
        assertNull(none.resolve(null, new ValueHolder()));

        TreeSelectionModelAdapter sel = new TreeSelectionModelAdapter();
        // A new int array is zero-filled, so every path maps to row 0 and selecting any path
        // selects index 0.
        sel.setRowMapper(paths -> new int[paths.length]);
        sel.setSelectionPath(new javax.swing.tree.TreePath(new Object[] {"root", "a"}));
        assertTrue(sel.getSelectionModel().isSelectedIndex(0));
    }
}
