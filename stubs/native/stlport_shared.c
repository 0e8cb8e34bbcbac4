/* Stand-in for the stlport_shared C++ runtime: an empty library, so that loading it succeeds. */
