/* Placeholder: the old-look combo widget script; the browser widget framework it extends belongs to the platform and is not here. */
