package com.syterix.data_aquapaas_adv;

public final class R
{
	private R()
	{
	}
}
