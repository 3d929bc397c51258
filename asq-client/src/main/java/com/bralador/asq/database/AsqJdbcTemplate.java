/*
 * Wraps every overridden JdbcTemplate operation in an ActionExecutionTimer, so each query, update,
 * batch and execute call is timed and logged. Each override runs the same sequence: it builds a
 * timer from this class, the operation name and either the SQL text or the toString() of the
 * creator or callback, then starts it, delegates to the superclass, stops it and logs it. The
 * superclass result is returned unchanged. Nothing is shared between calls, because each
 * invocation creates its own timer. Only calls that return normally are logged, because an
 * exception from the superclass leaves before stopTimer and log run.
 */
package com.bralador.asq.database;

import com.bralador.asq.client.util.ActionExecutionTimer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.jdbc.support.KeyHolder;

/**
 * The Class AsqJdbcTemplate. Extends JdbcTemplate to measure execution time.
 *
 */
public class AsqJdbcTemplate extends JdbcTemplate {
        /**
         * Times a callable statement given as a call string. The string itself becomes the log
         * label, so a call such as "{call p(?)}" appears verbatim in the log.
         */
        @Override
        public <T> T execute(String callString, CallableStatementCallback<T> action) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "execute", callString);
                timer.startTimer();
                T result = super.execute(callString, action);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The label comes from csc.toString(), which is evaluated before delegation, so a null
         * creator fails here with a NullPointerException rather than inside the superclass. A
         * creator without its own toString() logs only its class name and hash.
         */
        @Override
        public <T> T execute(CallableStatementCreator csc, CallableStatementCallback<T> action) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "execute", csc.toString());
                timer.startTimer();
                T result = super.execute(csc, action);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Times a raw StatementCallback, labelled by its toString(). Several String-only query and
         * execute paths of JdbcTemplate can route through this overload internally, so one outer
         * call may log both its own timing and a nested timing here.
         */
        @Override
        public <T> T execute(StatementCallback<T> action) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "execute", action
                                .toString());
                timer.startTimer();
                T result = super.execute(action);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Times work done directly on a Connection. The label is again the callback's toString(),
         * so a callback needs a readable toString() if the log should show what ran.
         */
        @Override
        public <T> T execute(ConnectionCallback<T> action) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "execute", action
                                .toString());
                timer.startTimer();
                T result = super.execute(action);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Times a plain statement string that produces no result. Nothing is returned, so the log
         * entry is the only trace that the statement ran.
         */
        @Override
        public void execute(String sql) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "execute", sql);
                timer.startTimer();
                super.execute(sql);
                timer.stopTimer();
                timer.log();
        }

        /**
         * The superclass splits batchArgs into chunks of batchSize and returns one update-count
         * array per chunk. For example, 250 arguments with batchSize 100 give three inner arrays
         * of 100, 100 and 50 counts. The whole run across all chunks is logged as one entry.
         */
        @Override
        public <T> int[][] batchUpdate(String sql, Collection<T> batchArgs, int batchSize,
                        ParameterizedPreparedStatementSetter<T> pss) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "batchUpdate", sql);
                timer.startTimer();
                int[][] result = super.batchUpdate(sql, batchArgs, batchSize, pss);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * argTypes holds one java.sql.Types code per placeholder and applies to every Object[] in
         * batchArgs. The timing covers the entire batch, not each row.
         */
        @Override
        public int[] batchUpdate(String sql, List<Object[]> batchArgs, int[] argTypes) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "batchUpdate", sql);
                timer.startTimer();
                int[] result = super.batchUpdate(sql, batchArgs, argTypes);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The BatchPreparedStatementSetter decides the batch size and fills each row, so any time
         * it spends preparing values is counted in the logged duration.
         */
        @Override
        public int[] batchUpdate(String sql, final BatchPreparedStatementSetter pss) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "batchUpdate", sql);
                timer.startTimer();
                int[] result = super.batchUpdate(sql, pss);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Returns the affected row count from the superclass. The superclass can build a creator
         * and setter and call the protected update(psc, pss) overload, which is overridden below.
         * A single call can therefore log twice: once under the SQL and once under the creator's
         * toString().
         */
        @Override
        public int update(String sql, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", sql);
                timer.startTimer();
                int result = super.update(sql, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * argTypes pairs a java.sql.Types code with each entry of args by position. The same
         * nested logging through update(psc, pss) can occur here.
         */
        @Override
        public int update(String sql, Object[] args, int[] argTypes) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", sql);
                timer.startTimer();
                int result = super.update(sql, args, argTypes);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public int update(String sql, PreparedStatementSetter pss) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", sql);
                timer.startTimer();
                int result = super.update(sql, pss);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The superclass fills generatedKeyHolder with generated keys as a side effect, while the
         * returned int is still the count of affected rows. The label is psc.toString(), so psc
         * must not be null.
         */
        @Override
        public int update(PreparedStatementCreator psc, KeyHolder generatedKeyHolder) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", psc.toString());
                timer.startTimer();
                int result = super.update(psc, generatedKeyHolder);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public int update(PreparedStatementCreator psc) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", psc.toString());
                timer.startTimer();
                int result = super.update(psc);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The superclass's String-based update methods reach this protected hook internally.
         * Overriding it means those updates are timed a second time under the creator's label, in
         * addition to the outer timing.
         */
        @Override
        protected int update(final PreparedStatementCreator psc, final PreparedStatementSetter pss) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "update", psc.toString());
                timer.startTimer();
                int result = super.update(psc, pss);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * queryForObject expects exactly one row. Any other row count makes the superclass throw,
         * and then no timing is logged.
         */
        @Override
        public <T> T queryForObject(String sql, Class<T> requiredType, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, requiredType, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * This Object[]-first signature is served by the superclass varargs overload in (sql,
         * requiredType, args) order. An Object[] passed to a varargs parameter is used as the
         * array itself, so the bind values are unchanged. Calling super rather than this keeps the
         * varargs override above from adding a second entry.
         */
        @Override
        public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, requiredType, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * argTypes gives a java.sql.Types code for each entry of args, matched by position.
         */
        @Override
        public <T> T queryForObject(String sql, Object[] args, int[] argTypes, Class<T> requiredType) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, args, argTypes, requiredType);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The RowMapper runs on the single row inside the timed span, so its mapping cost is
         * included in the logged time.
         */
        @Override
        public <T> T queryForObject(String sql, RowMapper<T> rowMapper, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, rowMapper, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T queryForObject(String sql, Object[] args, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, args, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T queryForObject(String sql, Object[] args, int[] argTypes, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, args, argTypes, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * With no arguments, requiredType must match a result that has a single column and a
         * single row.
         */
        @Override
        public <T> T queryForObject(String sql, Class<T> requiredType) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, requiredType);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T queryForObject(String sql, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForObject", sql);
                timer.startTimer();
                T result = super.queryForObject(sql, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Returns one mapped element per row, in result-set order. An empty result gives an empty
         * list, which is still timed and logged.
         */
        @Override
        public <T> List<T> query(String sql, RowMapper<T> rowMapper, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                List<T> result = super.query(sql, rowMapper, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> List<T> query(String sql, Object[] args, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                List<T> result = super.query(sql, args, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> List<T> query(String sql, Object[] args, int[] argTypes, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                List<T> result = super.query(sql, args, argTypes, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The PreparedStatementSetter binds parameters within the timed span, so its work counts
         * toward the logged time.
         */
        @Override
        public <T> List<T> query(String sql, PreparedStatementSetter pss, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                List<T> result = super.query(sql, pss, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * The label comes from psc.toString(), so a null creator fails here before delegation.
         */
        @Override
        public <T> List<T> query(PreparedStatementCreator psc, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", psc.toString());
                timer.startTimer();
                List<T> result = super.query(psc, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * RowCallbackHandler variants return nothing. Rows are streamed to rch during the timed
         * span, so slow per-row work in the handler inflates the logged duration.
         */
        @Override
        public void query(String sql, RowCallbackHandler rch, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                super.query(sql, rch, args);
                timer.stopTimer();
                timer.log();
        }

        @Override
        public void query(String sql, Object[] args, RowCallbackHandler rch) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                super.query(sql, args, rch);
                timer.stopTimer();
                timer.log();
        }

        @Override
        public void query(String sql, Object[] args, int[] argTypes, RowCallbackHandler rch) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                super.query(sql, args, argTypes, rch);
                timer.stopTimer();
                timer.log();
        }

        @Override
        public void query(String sql, PreparedStatementSetter pss, RowCallbackHandler rch) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                super.query(sql, pss, rch);
                timer.stopTimer();
                timer.log();
        }

        @Override
        public void query(PreparedStatementCreator psc, RowCallbackHandler rch) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", psc.toString());
                timer.startTimer();
                super.query(psc, rch);
                timer.stopTimer();
                timer.log();
        }

        /**
         * This no-argument form can be run by the superclass through execute(StatementCallback),
         * which is also overridden. Expect a nested entry labelled by that callback's toString().
         */
        @Override
        public void query(String sql, RowCallbackHandler rch) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                super.query(sql, rch);
                timer.stopTimer();
                timer.log();
        }

        /**
         * ResultSetExtractor variants return whatever the extractor builds from the whole result
         * set, possibly null, and pass that value through untouched.
         */
        @Override
        public <T> T query(String sql, ResultSetExtractor<T> rse, Object... args) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                T result = super.query(sql, rse, args);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T query(String sql, Object[] args, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                T result = super.query(sql, args, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T query(String sql, Object[] args, int[] argTypes, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                T result = super.query(sql, args, argTypes, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T query(String sql, PreparedStatementSetter pss, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                T result = super.query(sql, pss, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Like the other String-only queries, this form can produce an outer "query" entry and an
         * inner "execute" entry.
         */
        @Override
        public <T> List<T> query(String sql, RowMapper<T> rowMapper) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                List<T> result = super.query(sql, rowMapper);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T query(String sql, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", sql);
                timer.startTimer();
                T result = super.query(sql, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        @Override
        public <T> T query(PreparedStatementCreator psc, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", psc.toString());
                timer.startTimer();
                T result = super.query(psc, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * Only psc contributes to the label, so values bound by pss never appear in the log.
         */
        @Override
        public <T> T query(PreparedStatementCreator psc, PreparedStatementSetter pss, ResultSetExtractor<T> rse) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "query", psc.toString());
                timer.startTimer();
                T result = super.query(psc, pss, rse);
                timer.stopTimer();
                timer.log();
                return result;
        }

        /**
         * queryForMap expects exactly one row and returns its columns keyed by column label. Zero
         * rows or several rows make the superclass throw, which leaves no log entry.
         */
        @Override
        public Map<String, Object> queryForMap(String sql) {
                ActionExecutionTimer timer = new ActionExecutionTimer(AsqJdbcTemplate.class, "queryForMap", sql);
                timer.startTimer();
                Map<String, Object> result = super.queryForMap(sql);
                timer.stopTimer();
                timer.log();
                return result;
        }

}
