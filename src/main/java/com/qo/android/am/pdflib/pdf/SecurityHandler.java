package com.qo.android.am.pdflib.pdf;

//------------------------------------------------------------------------
// SecurityHandler
//------------------------------------------------------------------------

abstract class SecurityHandler
{

	PDFDoc doc;

	SecurityHandler(final PDFDoc docA)
	{
		doc = docA;
	}

	// Create a new SecurityHandler, based on the Filter entry in <encryptDictA>.
	// Returns NULL if <encryptDictA> specifies an unknown security handler.
	static SecurityHandler make(final PDFDoc docA, final Object encryptDictA)
	{
		SecurityHandler secHdlr;
		final Object filterObj;

		filterObj = ((PDFDict) encryptDictA).lookup("/Filter");
		if (filterObj == "/Standard")
		{
			secHdlr = new StandardSecurityHandler(docA, encryptDictA);
		}
		else if (filterObj instanceof String && ((String) filterObj).startsWith("/"))
		{
			PDFError.error(-1, "Couldn't find the " + filterObj + " security handler");
			secHdlr = null;
		}
		else
		{
			PDFError.error(-1, "Missing or invalid 'Filter' entry in encryption dictionary");
			secHdlr = null;
		}
		return secHdlr;
	}

	// Check the given authorization data.
	abstract boolean authorize(Object authData);

	// Check to see if the document can be opened with <ownerPassword> and
	// <userPassword>.
	boolean checkEncryption(final String ownerPassword, final String userPassword)
	{
		Object authData;
		boolean didAuth;

		// try the given passwords first
		if (ownerPassword == null && userPassword == null)
		{
			authData = null;
		}
		else
		{
			authData = makeAuthData(ownerPassword, userPassword);
		}
		didAuth = authorize(authData);
		if (authData != null)
		{
			freeAuthData(authData);
		}

		// then retry with auth data from getAuthData()
		for (int i = 0; !didAuth && i < 3; ++i)
		{
			authData = getAuthData();
			if (authData == null)
			{
				break;
			}
			didAuth = authorize(authData);
			if (authData != null)
			{
				freeAuthData(authData);
			}
		}

		if (!didAuth)
		{
			PDFError.error(-1, "Incorrect password");
		}

		return didAuth;
	}

	// Clean up authorization data.
	abstract void freeAuthData(Object authData);

	// Get auth data.
	abstract Object getAuthData();

	// Get the encryption algorithm.
	abstract int getEncAlgorithm();

	// Get the encryption version number (V).
	abstract int getEncVersion();

	// Get file key. This is only valid after authorize() has been successfully
	// called.
	abstract byte[] getFileKey();

	// Get file key length, in bytes.
	abstract int getFileKeyLength();

	// Get the owner password okay flag from the last authorize() call.
	abstract boolean getOwnerPasswordOk();

	// Get the permission flags.
	abstract int getPermissionFlags();

	// Create new authorization data for the specified passwords.
	abstract Object makeAuthData(String ownerPassword, String userPassword);

}
