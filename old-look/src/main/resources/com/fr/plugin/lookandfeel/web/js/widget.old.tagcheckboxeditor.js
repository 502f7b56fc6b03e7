/* Placeholder: the old-look tagcheckboxeditor widget script; the browser widget framework it extends belongs to the platform and is not here. */
