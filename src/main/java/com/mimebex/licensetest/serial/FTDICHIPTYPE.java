/*
 * Lists the serial chip types as constants, ending with CDC and NONE.
 */
package com.mimebex.licensetest.serial;

enum FTDICHIPTYPE 
{
	FT232RL,
	FT2232C,
	FT232H,
	FT2232D,
	FT2232HL,
	FT4232HL,
	FT230X,
	CDC,
	NONE
}
