/*
 * Adds query, page size and attachment metadata settings to a list.
 */
package com.syterix.aqua.list;

import com.syterix.aqua.aquaQuery;

public interface IAquaListEx {

	void listProcessing();

	void setEachNumber(Integer eachNumber);

	void setAquaQuery(aquaQuery querySource);

	String[] getObjectHaveAttachmentMetadatas();
}
