// Stand-in for the platform's SQL dialect of a connection: a type only, since the stand-in's writes use plain SQL.
package com.fr.data.core.db.dialect;

public class Dialect {
}
