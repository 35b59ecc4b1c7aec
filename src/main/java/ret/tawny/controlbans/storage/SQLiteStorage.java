/*
 * Keeps punishments and scheduled punishments in one SQLite database. The constructor opens it and
 * creates both tables when they are missing. Each public call wraps its SQL in a SqlCall and
 * passes it to submit. submit queues the call on the single worker and returns a future holding
 * the result or the error. Calls run one at a time in the order they were made. close stops new
 * work, waits briefly for queued calls, then closes the connection.
 */
package ret.tawny.controlbans.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ret.tawny.controlbans.model.Punishment;
import ret.tawny.controlbans.model.PunishmentType;
import ret.tawny.controlbans.model.ScheduledPunishment;

/**
 * Keeps everything in one SQLite file. All statements run on a single worker thread, so the one
 * connection is never used by two threads at once.
 */
public class SQLiteStorage implements StorageInterface {
    /**
     * Like a function over the connection, but allowed to throw SQLException. The lambdas can use
     * JDBC directly and let submit turn any error into a failed future.
     */
    private interface SqlCall<T> {
        T run(Connection connection) throws SQLException;
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "ControlBans-SQLite"));
    private final Connection connection;

    public SQLiteStorage(File file) throws SQLException {
        // Runs on the calling thread, not the worker. Nothing can be queued before the constructor
        // returns, so the connection is not shared yet.
        connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS lets this run at every start without touching existing data; a table
            // whose columns differ is left as it is. saveScheduledPunishment inserts by position,
            // so its 13 values must follow these 13 columns in this order.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS scheduled_punishments (schedule_id TEXT PRIMARY KEY, action TEXT NOT NULL,"
                    + " type TEXT, target_name TEXT NOT NULL, target_ip TEXT, duration_seconds INTEGER NOT NULL, reason TEXT,"
                    + " staff_uuid TEXT, staff_name TEXT, execute_at INTEGER NOT NULL, created_at INTEGER NOT NULL,"
                    + " silent INTEGER NOT NULL, server_origin TEXT)");
            // savePunishment inserts by position too, so its 11 values must match these 11 columns
            // in order.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS punishments (id TEXT PRIMARY KEY, type TEXT NOT NULL,"
                    + " target_uuid TEXT NOT NULL, target_name TEXT NOT NULL, target_ip TEXT, reason TEXT, staff_uuid TEXT,"
                    + " staff_name TEXT, created_time INTEGER NOT NULL, expiry_time INTEGER NOT NULL, template_key TEXT)");
        }
    }

    private <T> CompletableFuture<T> submit(SqlCall<T> call) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // Any exception, not only SQLException, fails the future. A bad stored enum name or UUID
        // therefore reaches the caller instead of being lost on the worker thread.
        worker.execute(() -> {
            try {
                future.complete(call.run(connection));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are 1-based, hence i + 1. setObject picks the SQL type from each
            // value's Java type.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    private static String text(Object value) {
        // Stores enums and UUIDs as their string form, while null stays SQL NULL.
        return value == null ? null : value.toString();
    }

    private static List<ScheduledPunishment> readScheduled(PreparedStatement statement) throws SQLException {
        List<ScheduledPunishment> list = new ArrayList<>();
        // Listing the statement variable makes it close along with the result set, whether reading
        // ends or fails.
        try (statement; ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // type is nullable in the table, so it is converted only when present. action must
                // hold a valid ScheduledAction name, or valueOf throws and the whole read fails.
                String type = rs.getString("type");
                list.add(new ScheduledPunishment(rs.getString("schedule_id"),
                        ScheduledPunishment.ScheduledAction.valueOf(rs.getString("action")),
                        type == null ? null : PunishmentType.valueOf(type), rs.getString("target_name"),
                        rs.getString("target_ip"), rs.getLong("duration_seconds"), rs.getString("reason"),
                        rs.getString("staff_uuid"), rs.getString("staff_name"), rs.getLong("execute_at"),
                        rs.getLong("created_at"), rs.getInt("silent") != 0, rs.getString("server_origin")));
            }
        }
        return list;
    }

    @Override
    public CompletableFuture<List<ScheduledPunishment>> getAllScheduledPunishments() {
        return submit(c -> readScheduled(prepare(c, "SELECT * FROM scheduled_punishments")));
    }

    @Override
    public CompletableFuture<Void> saveScheduledPunishment(ScheduledPunishment sp) {
        return submit(c -> {
            // OR REPLACE lets saving an existing schedule_id overwrite that row. silent is stored
            // as 1 or 0, and readScheduled reads any non-zero value as true.
            try (PreparedStatement statement = prepare(c, "INSERT OR REPLACE INTO scheduled_punishments VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    sp.scheduleId(), sp.action().name(), text(sp.type()), sp.targetName(), sp.targetIp(), sp.durationSeconds(),
                    sp.reason(), sp.staffUuid(), sp.staffName(), sp.executeAt(), sp.createdAt(), sp.silent() ? 1 : 0, sp.serverOrigin())) {
                statement.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Optional<ScheduledPunishment>> getScheduledPunishment(String scheduleId) {
        // schedule_id is the primary key, so at most one row matches, and findFirst gives it or
        // empty.
        return submit(c -> readScheduled(prepare(c, "SELECT * FROM scheduled_punishments WHERE schedule_id = ?", scheduleId))
                .stream().findFirst());
    }

    @Override
    public CompletableFuture<Void> removeScheduledPunishment(String scheduleId) {
        return submit(c -> {
            try (PreparedStatement statement = prepare(c, "DELETE FROM scheduled_punishments WHERE schedule_id = ?", scheduleId)) {
                // Deleting an id that does not exist changes no row and still completes normally.
                statement.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> savePunishment(Punishment p) {
        return submit(c -> {
            // A plain INSERT, unlike the scheduled table: a repeated id breaks the primary key and
            // the future fails. target_uuid is NOT NULL in the table.
            try (PreparedStatement statement = prepare(c, "INSERT INTO punishments VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    p.getId(), p.getType().name(), p.getTargetUuid().toString(), p.getTargetName(), p.getTargetIp(), p.getReason(),
                    text(p.getStaffUuid()), p.getStaffName(), p.getCreatedTime(), p.getExpiryTime(), p.getTemplateKey())) {
                statement.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Optional<Punishment>> getActivePunishment(UUID uuid, String ip, String family) {
        return submit(c -> {
            // family is a base name such as BAN or MUTE, and it expands into its four types. A
            // uuid match counts on BAN or TEMPBAN, and an address match on IPBAN or TEMPIPBAN.
            // Only rows that never end or end after now qualify, and the newest wins. A TEMPBAN
            // ending at 4600000 is found at 4000000, but not at 4600000.
            try (PreparedStatement statement = prepare(c, "SELECT * FROM punishments WHERE"
                            + " ((target_uuid = ? AND type IN (?, ?)) OR (target_ip = ? AND type IN (?, ?)))"
                            + " AND (expiry_time = -1 OR expiry_time > ?) ORDER BY created_time DESC LIMIT 1",
                    uuid.toString(), family, "TEMP" + family, ip, "IP" + family, "TEMPIP" + family, System.currentTimeMillis());
                 ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return Optional.empty();
                }
                // staff_uuid is nullable, so it is parsed only when set.
                String staffUuid = rs.getString("staff_uuid");
                return Optional.of(new Punishment(rs.getString("id"), PunishmentType.valueOf(rs.getString("type")),
                        UUID.fromString(rs.getString("target_uuid")), rs.getString("target_name"), rs.getString("target_ip"),
                        rs.getString("reason"), staffUuid == null ? null : UUID.fromString(staffUuid), rs.getString("staff_name"),
                        rs.getLong("created_time"), rs.getLong("expiry_time"), rs.getString("template_key")));
            }
        });
    }

    @Override
    public void close() {
        worker.shutdown();
        try {
            // Waits up to five seconds for queued calls to finish before the connection is closed.
            worker.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it. The connection is closed
            // below either way.
            Thread.currentThread().interrupt();
        }
        try {
            connection.close();
        } catch (SQLException ignored) {
            // nothing is left to save once the worker has stopped
        }
    }
}
