/*
 * Serves as the base for services that each wrap one DAO for an entity type. The constructor
 * stores the context and then calls the subclass's setDAO. Every data method then delegates to
 * that dao field.
 */
package velnoVik.nudnik.full.service;

import velnoVik.nudnik.full.persistence.exceptions.DBException;
import velnoVik.nudnik.full.persistence.primitives.AbstractDao;
import velnoVik.nudnik.full.persistence.primitives.DaoEntity;

import android.content.Context;

import java.util.ArrayList;

public abstract class AbstractDaoService<T extends DaoEntity> {

	protected Context context;

	protected AbstractDao<T> dao;
	
	public AbstractDaoService(Context context){
		this.context = context;
		// setDAO runs inside the superclass constructor, so a subclass implementation can rely on
		// context but not on its own instance fields, which are not yet initialized.
		setDAO();
	}

	public void persistEntity(T entity) throws DBException{
		dao.persistEntity(entity);
	}

	public long updateEntity(T entity) throws DBException{
		return dao.updateEntity(entity);
	}
	
	public void deleteEntity(T entity) throws DBException{
		// An entity with a null id is skipped without calling the DAO.
		if (entity.getId() != null) {
			dao.deleteEntity(entity);
		}
	}

	public boolean isEntityAlreadyExists(T entity) throws DBException{
		return dao.isEntityAlreadyExists(entity);
	}

	public boolean isEntityAlreadyExists(int id) throws DBException{
		return dao.isEntityAlreadyExists(id);
	}
	
	public T findById(Integer id) throws DBException{
		return dao.findById(id);
	}

	public ArrayList<T> getAll() throws DBException{
		return dao.getAll();
	}

	protected abstract void setDAO();

	/**
	 * Drops and then recreates the table, which leaves it empty and discards all stored rows.
	 */
	public void reset() throws DBException {
		dao.dropTable();
		dao.createTable();
	}
}
