package velnoVik.nudnik.full.persistence.primitives;

/**
 * Base of every stored entity. The id column is the table's autoincrement key; null until the
 * entity is first stored.
 */
public abstract class DaoEntity {

	@VelnoVikDaoField public Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
