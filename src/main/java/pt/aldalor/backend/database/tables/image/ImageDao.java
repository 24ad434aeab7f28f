/*
 * A DAO type for Image, named by daoClass in its table annotation; it only passes its arguments to
 * BaseDaoImpl.
 */
package pt.aldalor.backend.database.tables.image;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The DAO of Image.
 */
public class ImageDao<T, ID> extends BaseDaoImpl<T, ID> {
    public ImageDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
