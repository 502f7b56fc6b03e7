/* Placeholder: the old-look button widget script; the browser widget framework it extends belongs to the platform and is not here. */
