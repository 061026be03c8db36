// Placeholder: the Flash player that uses this class is a host program not rebuilt here.
