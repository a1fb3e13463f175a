/*
 * Stand-in for the platform around this library: one bill's data row; the row's primary key
 * is the bill id.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

	private final DynamicObject dataEntity;

	public ExtendedDataEntity(DynamicObject dataEntity) {
		this.dataEntity = dataEntity;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public Object getBillPkId() {
		return dataEntity.getPkValue();
	}

	@Override
	public int hashCode() {
		return dataEntity.hashCode();
	}
}
